/*
 * Turns Gson JSON trees into command objects and back, choosing the concrete class from the
 * numeric CMDByte field. The deserialize and serialize pair fits Gson's adapter hooks, while
 * parseCommand and toJsonElement give the same mapping as static calls. Both decoding paths read
 * CMDByte with the Gson from ByteUtils.getGson and decode eight known codes (0x04, 0x05, 0x24,
 * 0x25, 0x34, 0x35, 0x3C, 0x3D) into their CMD classes with that same Gson. Any other input falls
 * back to a base CommandObject via ByteUtils.getCleanGson, which is also the Gson used for every
 * encoding.
 */
package com.prirolia.protocol.codec;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.prirolia.protocol.object.other.CMD04_Object;
import com.prirolia.protocol.object.other.CMD05_Object;
import com.prirolia.protocol.object.other.CMD24_Object;
import com.prirolia.protocol.object.other.CMD25_Object;
import com.prirolia.protocol.object.other.CMD34_Object;
import com.prirolia.protocol.object.other.CMD35_Object;
import com.prirolia.protocol.object.other.CMD3C_Object;
import com.prirolia.protocol.object.other.CMD3D_Object;
import com.prirolia.protocol.object.other.CommandObject;

import java.lang.reflect.Type;

public final class CommandObjectAdapter implements JsonDeserializer<Object>, JsonSerializer<Object> {
	/**
	 * getAsJsonObject runs before any check, so a JSON element that is not an object makes Gson
	 * throw IllegalStateException here.
	 */
	@Override
	public final Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		final Gson gsonSpecial = ByteUtils.getGson();
		final Gson gsonNormal = ByteUtils.getCleanGson();
		final JsonObject jsonObject = json.getAsJsonObject();
		final JsonElement cMDByteElement = jsonObject.get("CMDByte");
		if (cMDByteElement != null) {
			// CMDByte is read with the same Gson that then decodes the matched subtype; for
			// example, a value equal to 0x24 selects CMD24_Object.
			final byte b = gsonSpecial.fromJson(cMDByteElement, Byte.class).byteValue();
			switch (b) {
				case 0x04:
					return gsonSpecial.fromJson(json, CMD04_Object.class);
				case 0x05:
					return gsonSpecial.fromJson(json, CMD05_Object.class);
				case 0x24:
					return gsonSpecial.fromJson(json, CMD24_Object.class);
				case 0x25:
					return gsonSpecial.fromJson(json, CMD25_Object.class);
				case 0x34:
					return gsonSpecial.fromJson(json, CMD34_Object.class);
				case 0x35:
					return gsonSpecial.fromJson(json, CMD35_Object.class);
				case 0x3C:
					return gsonSpecial.fromJson(json, CMD3C_Object.class);
				case 0x3D:
					return gsonSpecial.fromJson(json, CMD3D_Object.class);
			}
		}
		// Reached when CMDByte is absent or matches no case above, so such input still yields a
		// plain CommandObject rather than null.
		return gsonNormal.fromJson(json, CommandObject.class);
	}
	
	/**
	 * The cast means any source that is not a CommandObject throws ClassCastException; the context
	 * argument is ignored, so output comes only from the getCleanGson Gson.
	 */
	@Override
	public final JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
		final CommandObject s = (CommandObject) src;
		final Gson gsonNormal = ByteUtils.getCleanGson();
		return gsonNormal.toJsonTree(s);
	}
	
	/**
	 * Static form of deserialize for callers with no registered adapter; it uses the same code
	 * table, with the fallback written as an explicit default branch plus an else branch for a
	 * missing CMDByte.
	 */
	public static CommandObject parseCommand(final JsonElement json) throws JsonParseException {
		final Gson gsonSpecial = ByteUtils.getGson();
		final Gson gsonNormal = ByteUtils.getCleanGson();
		final JsonObject jsonObject = json.getAsJsonObject();
		final JsonElement cMDByteElement = jsonObject.get("CMDByte");
		CommandObject command = null;
		if (cMDByteElement != null) {
			final byte b = gsonSpecial.fromJson(cMDByteElement, Byte.class).byteValue();
			switch (b) {
				case 0x04:
					command = gsonSpecial.fromJson(json, CMD04_Object.class);
					break;
				case 0x05:
					command = gsonSpecial.fromJson(json, CMD05_Object.class);
					break;
				case 0x24:
					command = gsonSpecial.fromJson(json, CMD24_Object.class);
					break;
				case 0x25:
					command = gsonSpecial.fromJson(json, CMD25_Object.class);
					break;
				case 0x34:
					command = gsonSpecial.fromJson(json, CMD34_Object.class);
					break;
				case 0x35:
					command = gsonSpecial.fromJson(json, CMD35_Object.class);
					break;
				case 0x3C:
					command = gsonSpecial.fromJson(json, CMD3C_Object.class);
					break;
				case 0x3D:
					command = gsonSpecial.fromJson(json, CMD3D_Object.class);
					break;
				default:
					command = gsonNormal.fromJson(json, CommandObject.class);
					break;
			}
		}
		else {
			command = gsonNormal.fromJson(json, CommandObject.class);
		}
		return command;
	}
	
	/**
	 * Static counterpart of serialize that takes an already typed CommandObject, so no cast is
	 * needed.
	 */
	public static JsonElement toJsonElement(final CommandObject command) {
		final Gson gsonNormal = ByteUtils.getCleanGson();
		return gsonNormal.toJsonTree(command);
	}
}
