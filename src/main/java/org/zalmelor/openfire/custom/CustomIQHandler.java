/*
 * Builds a directory reply for the requesting user: the company name, company-level persons, then
 * departments with their persons, nested through recursion. As a side effect it adds mutual roster
 * entries between the requester and every department member it listed. All data comes from
 * DepartmentProvider, and each person's uid is also recorded in DepartmentManager's JID set.
 * Per-request values live in instance fields, and handleIQ is synchronized so that concurrent
 * requests do not overwrite each other's state.
 */
package org.zalmelor.openfire.custom;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.roster.RosterItem;
import org.jivesoftware.openfire.roster.RosterItemProvider;
import org.jivesoftware.openfire.user.UserAlreadyExistsException;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;

public class CustomIQHandler extends IQHandler {
    private IQHandlerInfo info;
    private DepartmentManager departmentManager;
    private DepartmentProvider provider;
    String jid = "";
    JID myJid;
    /**
     * Usernames collected by setPersonItmes during one request and consumed by addDefaultRoster;
     * it is reset at the start of every call.
     */
    private Set<String> friendNick=null;
    /**
     * One shared, empty group list passed to every roster item created.
     */
    private List<String> groups = new ArrayList<String>();
    private String name;
    public CustomIQHandler() {
        super("load departments");
        info = new IQHandlerInfo("departments", "org:zalmelor:department");
    }


    @Override
    public IQHandlerInfo getInfo() {
        return info;
    }

    @Override
    public synchronized IQ handleIQ(IQ packet) throws UnauthorizedException {
         friendNick=new HashSet<String>();
        IQ result = IQ.createResultIQ(packet);
        // The result's to address is the original sender, so myJid is the requester's full JID.
        myJid=result.getTo();
        jid = result.getTo().toString();
        // Keeps the text from "@" up to but excluding "/", so "user@host/res" gives "@host"; the
        // to address must therefore carry a resource.
        jid=jid.substring(jid.indexOf("@"),jid.indexOf("/"));
        name=result.getTo().getNode();
        Element root = result.setChildElement("departments", "org:zalmelor:department");
        //获取公司名称
        String company=provider.getCompany(name);
        Element e=root.addElement("company");
        e.setText(company);

        //绑定该公司里的人
        setPersonsCompanyItems(root);

        // Top-level departments use their own key as both parentId and departmentId.
        Map<String, String> departmentMap = provider.getDepartmets();
        Iterator<String> it = departmentMap.keySet().iterator();
        while (it.hasNext()){
            Element nodeItem = root.addElement("department");
            String key = it.next();
            String value = departmentMap.get(key);
            nodeItem.addElement("parentId").setText(key);
            nodeItem.addElement("departmentId").setText(key);
            nodeItem.addElement("departmentName").setText(value);
            //取部门里的人员
            setPersonItmes(nodeItem,key);

            // When isLeaf returns true for a key, its children from getParentList are nested
            // inside this element.
            if(provider.isLeaf(key)){
                  setDeparmetItmes(nodeItem,key);
            }
        }
        // Runs only after the tree is built, because friendNick is filled while persons are added.
        addDefaultRoster();
        return result;
    }

    /**
     * Each child gets parentId set to the given key, its persons, and its own children whenever
     * isLeaf holds for the child key. The depth follows the provider data, and recursion stops
     * only where isLeaf returns false.
     */
    private synchronized void setDeparmetItmes(Element element,String key) {
        Map<String, String> map = provider.getParentList(key);
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()){
            Element nodeItem = element.addElement("department");
            nodeItem.addElement("parentId").setText(key);
           String departmentKey = it.next();
           String departmentValue = map.get(departmentKey);
            nodeItem.addElement("departmentId").setText(departmentKey);
            nodeItem.addElement("departmentName").setText(departmentValue);
            setPersonItmes(nodeItem,departmentKey);
            if(provider.isLeaf(departmentKey)){
                setDeparmetItmes(nodeItem,departmentKey);
            }
        }
    }

    //获取公司下边的人
    private synchronized  void setPersonsCompanyItems(Element element){
        Map<String,String> personsMap = provider.getPresonsByCompany();
        Iterator<String> it = personsMap.keySet().iterator();
        String presonKey = null;
        while (it.hasNext()){
            Element preson = element.addElement("person");
            presonKey = it.next();
            String presonName=personsMap.get(presonKey);
            // Every map entry adds its own person element. Keys containing "email" or "phone"
            // yield a person holding only that child, and other keys are treated as usernames and
            // get name and uid.
            if(presonKey.indexOf("email")!=-1){
                Element nodeEmail= preson.addElement("email");
                nodeEmail.setText(presonName);
            }

            if(presonKey.indexOf("phone")!=-1){
                Element nodephone = preson.addElement("phone");
                nodephone.setText(presonName);
            }

           if(!(presonKey.indexOf("phone")!=-1) && !(presonKey.indexOf("email")!=-1)){
               Element nodeName = preson.addElement("name");
               nodeName.setText(presonName);
               Element uid = preson.addElement("uid");
               // Key "u1" with jid "@host" gives uid "u1@host".
               uid.setText(presonKey+jid);
               //该公司下的人集合
               departmentManager.addJid(presonKey + jid);
           }

        }
    }


    //添加好友
    private  void addDefaultRoster(){
        RosterItemProvider rosteItemProvider= RosterItemProvider.getInstance();
        Iterator<String> it = friendNick.iterator();
        while (it.hasNext()){
            String nickName = it.next();
            String friendJid = nickName+jid;
            // Entry for the requester's roster, pointing at the friend with subscription both and
            // the username as display name.
            RosterItem rosterItem = new RosterItem(new JID(friendJid), RosterItem.SUB_BOTH, RosterItem.ASK_NONE, RosterItem.RECV_NONE, nickName, groups);
            try {
                //判断此人是否存在
                long rosterId = rosteItemProvider.isExistRoster(name, friendJid);
                //不存在则创建
                if(rosterId<=0){
                    rosteItemProvider.createItem(name,rosterItem);
                    System.out.println("1:"+name+":"+friendJid);
                }
                // Mirror entry in the friend's roster pointing back at the requester's full JID,
                // while existence is checked against the bare name plus jid.
                rosterItem = new RosterItem(myJid, RosterItem.SUB_BOTH, RosterItem.ASK_NONE, RosterItem.RECV_NONE,name, groups);
                rosterId = rosteItemProvider.isExistRoster(nickName, name+jid);
                if(rosterId<=0){

                    rosteItemProvider.createItem(nickName,rosterItem);
                    System.out.println("2:"+nickName+":"+name+jid);
                }
            } catch (UserAlreadyExistsException e) {
                e.printStackTrace();
            }

        }
    }

    private synchronized void setPersonItmes(Element element,String key) {
        Map<String,String> personsMap = provider.getPresons(key);
        Iterator<String> it = personsMap.keySet().iterator();
        String presonKey = null;
        while (it.hasNext()){
           Element preson = element.addElement("person");
           preson.addElement("pid").setText(key);
           presonKey = it.next();
           String personName=personsMap.get(presonKey);
           // The value holds name, email and phone separated by commas, so "N,a@x,123" gives name
           // "N", email "a@x" and phone "123". A literal "null" in any case omits that field, and
           // at least three parts are needed.
           String personstr[]=personName.split(",");
            //加入用户名
            friendNick.add(presonKey);
            //email
            if(personstr[1]!=null&&!personstr[1].equalsIgnoreCase("null")){

                Element nodeEmail= preson.addElement("email");
                nodeEmail.setText(personstr[1]);
            }
            //手机号
            if(personstr[2]!=null && !personstr[2].equalsIgnoreCase("null")) {
                Element nodephone = preson.addElement("phone");
                nodephone.setText(personstr[2]);
            }
            //id
            Element uid = preson.addElement("uid");
            uid.setText(presonKey+jid);
           //姓名
            Element nodeName = preson.addElement("name");
             nodeName.setText(personstr[0]);
            //该部门下的人员
            departmentManager.addJid(presonKey + jid);
        }

    }

    @Override
    public void initialize(XMPPServer server) {
        super.initialize(server);
        this.departmentManager = server.getDepartmentManager();
        // The provider is taken from the static DepartmentManager instance, while
        // departmentManager comes from the server.
        provider=DepartmentManager.getDepartmentProvider();
    }
}
