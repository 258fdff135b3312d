/*
 * Loads the bundled Message_zh_CN.properties resource once, in a static initializer, into one
 * shared Properties instance that getInstaince returns. A failed read is printed and leaves the
 * instance empty or partly loaded.
 */
package org.zalmelor.onlineService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * 类描述:  国际化支持
 * 
 */
public class PropertiesUitl extends Properties {


	private static final long serialVersionUID = 1L;
	private static PropertiesUitl instaince= new PropertiesUitl();
	static {
		
		try (InputStream input = PropertiesUitl.class.getResourceAsStream("/org/zalmelor/onlineService/Message_zh_CN.properties")) {
			instaince.load(input);
		} catch (IOException e) {
		e.printStackTrace();
		}
		
	}
	
	public static PropertiesUitl getInstaince(){
		return instaince;
	}
	public static void main(String[] args) {
		getInstaince();
		System.out.println("yes");
	}
	
	
}
