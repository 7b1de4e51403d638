// Part of the game server stand-in (see ShadowNativeConnection): builds the big-endian byte buffers that the
// client's parsers read with DataInputStream; a string is an int byte length followed by its UTF-8 bytes.
package com.galnenia.iruna_alpha.Native;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Packet {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	Packet b(int v) { try { out.writeByte(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
	Packet s(int v) { try { out.writeShort(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
	Packet i(int v) { try { out.writeInt(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
	Packet l(long v) { try { out.writeLong(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
	Packet f(float v) { try { out.writeFloat(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }

	Packet str(String v) {
		byte[] utf8 = v.getBytes(StandardCharsets.UTF_8);
		i(utf8.length);
		bytes.write(utf8, 0, utf8.length);
		return this;
	}

	byte[] bytes() { return bytes.toByteArray(); }
}
