// Stand-in for the host XMPP server's class of the same name: writes and reads straight through the stream.
package org.jivesoftware.util.cache;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ExternalizableUtil {

	private static ExternalizableUtil instance = new ExternalizableUtil();

	public static ExternalizableUtil getInstance() {
		return instance;
	}

	/**
	 * A null string is written as a false flag alone, any other as a true flag and the text.
	 */
	public void writeSafeUTF(DataOutput out, String value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	public String readSafeUTF(DataInput in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	public void writeBoolean(DataOutput out, boolean value) throws IOException {
		out.writeBoolean(value);
	}

	public boolean readBoolean(DataInput in) throws IOException {
		return in.readBoolean();
	}
}
