/*
 * Answers IQ packets in the "address-books" namespace on behalf of the sending user. A get reply
 * lists that user's address books as child elements. A set request creates, updates or deletes
 * books, or clears the cache, depending on its child elements. Any other IQ type gets
 * not_acceptable. The AddressBooksManager singleton and the server are fetched in initialize, so
 * handleIQ relies on that having run first.
 */
package org.zalmelor.openfire.addressbooks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dom4j.Element;
import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.openfire.user.UserNotFoundException;
import org.jivesoftware.util.Log;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;
import org.xmpp.packet.PacketError;

public class IQAddressBooksHandler extends IQHandler {

    private IQHandlerInfo info;
    private AddressBooksManager addressBooksManager;
    private XMPPServer server;

    public IQAddressBooksHandler() {
        super("user address books");
        // Registers for element "addressBooks" in namespace "address-books", and the get branch
        // builds its reply root with that same name and namespace.
        info = new IQHandlerInfo("addressBooks", "address-books");
    }

    @Override
    public IQHandlerInfo getInfo() {
        return info;
    }

    @Override
    public IQ handleIQ(IQ packet) throws UnauthorizedException {
        IQ result = IQ.createResultIQ(packet);
        // Handle get requests:
        IQ.Type type = packet.getType();
        if (type.equals(IQ.Type.get)) {
            JID recipient = packet.getFrom();
            Element root = result.setChildElement("addressBooks", "address-books");
            // A sender JID with no node part, or one the server does not treat as local, gets
            // item_not_found. Such replies carry a copy of the request's child instead of the
            // empty root built above.
            if (recipient.getNode() == null || !server.isLocal(recipient)) {
                result = IQ.createResultIQ(packet);
                result.setChildElement(packet.getChildElement().createCopy());
                result.setError(PacketError.Condition.item_not_found);
            } else {
                try {
                    // Each book becomes one addressbook element with seven text children, and an
                    // empty collection leaves the addressBooks element empty.
                    Collection<AddressBook> addressBooks = addressBooksManager.getAddressBooks(recipient.getNode());
                    for (AddressBook book : addressBooks) {
                        Element node = root.addElement("addressbook");
                        node.addElement("addressbookId").setText(book.getAddressBookId());
                        node.addElement("ncikname").setText(book.getName());
                        node.addElement("companyName").setText(book.getCompanyName());
                        node.addElement("departmentName").setText(book.getDepartmentName());
                        node.addElement("tell").setText(book.getTell());
                        node.addElement("phonTell").setText(book.getPhoneTell());
                        node.addElement("email").setText(book.getEmail());
                    }
                } catch (UserNotFoundException e) {
                    result = IQ.createResultIQ(packet);
                    result.setChildElement(packet.getChildElement().createCopy());
                    result.setError(PacketError.Condition.item_not_found);
                } catch (Exception e) {
                    Log.error(e);
                    result.setError(PacketError.Condition.internal_server_error);
                }
            }
        } else if (type.equals(IQ.Type.set)) {
            JID recipient = packet.getFrom();
            PacketError.Condition error = null;
            try {
                Element root = packet.getChildElement();
                List<Element> nodes = root.elements();
                AddressBook addressBook = new AddressBook();
                List<String> list = new ArrayList<String>();
                String operater = "";
                // Every child element writes into the same AddressBook object and overwrites
                // operater, so with several children the last one's fields and operation are used.
                // Only item texts accumulate, one per child that has an item element.
                for (Element en : nodes) {
                    addressBook.setAddressBookId(en.elementText("addressbookId"));
                    addressBook.setName(en.elementText("ncikname"));
                    addressBook.setCompanyName(en.elementText("companyName"));
                    addressBook.setDepartmentName(en.elementText("departmentName"));
                    addressBook.setTell(en.elementText("tell"));
                    addressBook.setPhoneTell(en.elementText("phonTell"));
                    addressBook.setEmail(en.elementText("email"));
                    addressBook.setUsername(recipient.getNode());
                    operater = en.elementText("operater");
                    if (en.elementText("item") != null) {
                        list.add(en.elementText("item"));
                    }
                }
                // Chosen in order: create, then update, then delete when at least one item was
                // collected, else a cache clear for the sender.
                if ("create".equals(operater)) {
                    addressBook = addressBooksManager.createAddressBook(addressBook);
                    for (Element element : nodes) {
                        // The generated id is written back into the request's children, so the
                        // copy echoed at the end carries it.
                        element.element("addressbookId").setText(addressBook.getAddressBookId());
                    }
                }else if("update".equals(operater)){
                    addressBooksManager.updateAddressBook(addressBook);
                }else if(list.size()>0){
                    addressBooksManager.deleteAddressBook(list,recipient.getNode());
                }else{
                    //清除缓存
                    addressBooksManager.clearAddressBooksCache(recipient.getNode());
                }

            } catch (UserNotFoundException e) {
                error = PacketError.Condition.item_not_found;
            } catch (Exception e) {
                Log.error(e);
                error = PacketError.Condition.internal_server_error;
            }
            // The reply is rebuilt so it always echoes the request child, including any id written
            // above, with the error added only if one was caught.
            result = IQ.createResultIQ(packet);
            result.setChildElement(packet.getChildElement().createCopy());
            if (error != null) {
                result.setError(error);
            }
        } else {
            // Reached for the result and error types.
            result.setChildElement(packet.getChildElement().createCopy());
            result.setError(PacketError.Condition.not_acceptable);
        }
        return result;
    }

    @Override
    public void initialize(XMPPServer server) {
        super.initialize(server);
        this.server = server;
        addressBooksManager = AddressBooksManager.getInstance();
    }
}
