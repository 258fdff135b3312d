// Stand-in for the host XMPP server's interceptor manager: keeps the interceptors and passes packets through them.
package org.jivesoftware.openfire.interceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.openfire.session.Session;
import org.xmpp.packet.Packet;

public class InterceptorManager {

	private static InterceptorManager instance = new InterceptorManager();
	private List<PacketInterceptor> interceptors = new CopyOnWriteArrayList<PacketInterceptor>();

	public static InterceptorManager getInstance() {
		return instance;
	}

	public void addInterceptor(PacketInterceptor interceptor) {
		interceptors.add(interceptor);
	}

	public void invokeInterceptors(Packet packet, Session session, boolean read, boolean processed) {
		for (PacketInterceptor interceptor : interceptors) {
			// An interceptor's exception escapes here, ending the loop; the host server logs it.
			interceptor.interceptPacket(packet, session, read, processed);
		}
	}
}
