/*
 * Holds the single process-wide notice data provider and forwards adds and lookups to it. The
 * provider class comes from the property provider.noticedata.className, defaulting to
 * DefaultNoticeDataProvider.
 */
package org.zalmelor.openfire.saveNoticeData;

import org.jivesoftware.openfire.container.BasicModule;
import org.jivesoftware.util.ClassUtils;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.Log;

/**
 * 持久数据管理类
 * 
 *
 */
public class NoticeDataManager extends BasicModule {
	
	private INoticeDataProvider provider;
	private static NoticeDataManager instance;

	private NoticeDataManager() {
		super("load chatDataManager");		
		initProvider();
	}
	
	/**
	 * Created lazily on the first call; later calls return the same instance.
	 */
	public static NoticeDataManager getInstance() {
		if(instance==null){
			instance =new NoticeDataManager();
		}
		return instance;
	}
	
	
	private void initProvider(){
		// Load notice data provider.
		JiveGlobals.migrateProperty("provider.noticedata.className");
        String className = JiveGlobals.getProperty("provider.noticedata.className", "org.zalmelor.openfire.saveNoticeData.DefaultNoticeDataProvider");
        // Check if we need to reload provider class.
        if (provider == null || !className.equals(provider.getClass().getName())) {
            try {
                Class clazz = ClassUtils.forName(className);
                provider = (INoticeDataProvider)clazz.newInstance();
            }
            catch (Exception e) {
                Log.error("Error loading user provider: " + className, e);
                // Any failure to load or cast the configured class falls back to the default
                // database provider.
                provider = new DefaultNoticeDataProvider();
            }
        }
	}
	
	
	
	public Boolean addNoticeData(NoticeData noticeData) {
        return provider.addNoticeData(noticeData);
    }
	
	public  NoticeData getNoticeData(String from_username){
		return provider.getNoticeData(from_username);
	}
	
}
