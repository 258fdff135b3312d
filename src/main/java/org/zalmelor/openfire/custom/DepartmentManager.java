/*
 * Holds the configured DepartmentProvider and a set of member JID strings that CustomIQHandler
 * fills while building replies. A static instance is created eagerly and loads its provider in the
 * constructor, and getDepartmentProvider reads through that instance.
 */
package org.zalmelor.openfire.custom;

import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.openfire.container.BasicModule;
import org.jivesoftware.util.ClassUtils;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.Log;

public class DepartmentManager extends BasicModule {
    private DepartmentProvider provider;
    /**
     * Plain HashSet with no locking, and getJidSet hands out the set itself.
     */
    Set<String> jidSet = new HashSet<String>();
    private static DepartmentManager instance = new DepartmentManager();

    public DepartmentManager() {
        super("Department manager");
        loadProvider();
    }

    public static DepartmentManager getInstance(){
        return instance;
    }
    public void addJid(String jid){
        if(!jidSet.contains(jid)){
            jidSet.add(jid);
        }
    }

    public Set<String> getJidSet()
    {
        return jidSet;
    }

    public void loadProvider()
    {
        JiveGlobals.migrateProperty("provider.department.className");
        String className = JiveGlobals.getProperty("provider.department.className",
                "org.zalmelor.openfire.custom.Department");
        // The provider is only replaced when none is loaded yet or the property names a different
        // class.
        if (provider == null ||
                !className.equals(provider.getClass().getName())) {
            try {
                Class c = ClassUtils.forName(className);

                provider = (DepartmentProvider)c.newInstance();
            }
            catch (Exception e)
            {
                Log.error("Error loading user provider: " + className, e);
                // Any loading or instantiation failure falls back to Department.
                provider = new Department();
            }
        }
    }

    public static DepartmentProvider getDepartmentProvider()
    {
        return instance.provider;
    }
}
