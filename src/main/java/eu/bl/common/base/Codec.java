package eu.bl.common.base;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN: the real codec, which hid the app's own strings, is not part of this project. This one
 * decodes nothing: it hands back the bytes of the text it is given.
 */
public class Codec
{
	public static ByteBuffer decode(String s)
	{
		return ByteBuffer.wrap(s.getBytes(StandardCharsets.UTF_8));
	}
}
