// Stand-in for the host XMPP server's IQ router: keeps the handlers by namespace and hands each IQ to its handler.
package org.jivesoftware.openfire;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.openfire.handler.IQHandler;
import org.jivesoftware.util.Log;
import org.xmpp.packet.IQ;
import org.xmpp.packet.PacketError;

public class IQRouter {

	private Map<String, IQHandler> handlers = new HashMap<String, IQHandler>();

	public void addHandler(IQHandler handler) {
		handler.initialize(XMPPServer.getInstance());
		handlers.put(handler.getInfo().getNamespace(), handler);
	}

	/**
	 * route here returns the reply or error IQ, unlike the host server's, which returns nothing.
	 */
	public IQ route(IQ packet) {
		IQHandler handler = packet.getChildElement() == null ? null : handlers.get(packet.getChildElement().getNamespaceURI());
		if (handler == null) {
			IQ result = IQ.createResultIQ(packet);
			result.setError(PacketError.Condition.service_unavailable);
			return result;
		}
		try {
			return handler.handleIQ(packet);
		} catch (Exception e) {
			Log.error(e);
			IQ result = IQ.createResultIQ(packet);
			result.setError(PacketError.Condition.internal_server_error);
			return result;
		}
	}
}
