/*
 * Maps JSON device records to Device subclasses by their integer type field, and writes any Device
 * back to JSON. As in the command adapter, deserialize and serialize serve Gson's adapter hooks,
 * while parseDevice and toJsonElement are static equivalents built on the same type table. Matched
 * types are decoded with the Gson from ByteUtils.getGson. Type 9, types below 4, unlisted types
 * and records without a type field become a base Device through ByteUtils.getCleanGson. Several
 * codes share one class; for example, 6, 11, 12 and 15 all give LightRGBDevice.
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
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.CameraDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.GateLockDevice;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.LockDoorDevice;
import com.prirolia.protocol.object.device.SecurityDevice;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.protocol.object.device.WaterHeaterDevice;

import java.lang.reflect.Type;

public final class DeviceAdapter implements JsonDeserializer<Object>, JsonSerializer<Object> {
	/**
	 * The outer type >= 4 check sends 0 to 3 and negative values straight to the final fallback.
	 * Inside it every branch is an exact match, so their order does not change the result. For
	 * example, type 28 reaches SecurityDevice, while type 24 matches nothing and drops to a base
	 * Device.
	 */
	@Override
	public final Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		final Gson gsonSpecial = ByteUtils.getGson();
		final Gson gsonNormal = ByteUtils.getCleanGson();
		final JsonObject jsonObject = json.getAsJsonObject();
		final JsonElement typeElement = jsonObject.get("type");
		if (typeElement != null) {
			// Read as an int rather than a byte so that codes above 127, such as 254 and 255, can
			// be compared directly.
			int type = gsonSpecial.fromJson(typeElement, Integer.class).intValue();
			if (type >= 4) {
				if (type == 4) {
					return gsonSpecial.fromJson(json, LightCDevice.class);
				}
				else if (type == 6 || type == 11 || type == 12 || type == 15) {
					return gsonSpecial.fromJson(json, LightRGBDevice.class);
				}
				else if (type == 13) {
					return gsonSpecial.fromJson(json, LightCWDevice.class);
				}
				else if (type == 20 || type == 254) {
					return gsonSpecial.fromJson(json, TranDevice.class);
				}
				else if (type == 9) {
					// Type 9 has its own branch but still decodes to a plain Device through
					// getCleanGson, the same result as the fallback.
					return gsonNormal.fromJson(json, Device.class);
				}
				else if (type == 5) {
					return gsonSpecial.fromJson(json, AirType5Device.class);
				}
				else if (type == 10) {
					return gsonSpecial.fromJson(json, AirTypeADevice.class);
				}
				else if (type == 21) {
					return gsonSpecial.fromJson(json, LockDoorDevice.class);
				}
				else if (type == 30 || type == 29 || type == 28 || type == 27 || type == 26 || type == 31 || type == 22) {
					return gsonSpecial.fromJson(json, SecurityDevice.class);
				}
				else if (type == 23) {
					return gsonSpecial.fromJson(json, WaterHeaterDevice.class);
				}
				else if (type == 255) {
					return gsonSpecial.fromJson(json, CameraDevice.class);
				}
				else if (type == 25) {
					return gsonSpecial.fromJson(json, GateLockDevice.class);
				}
			}
		}
		// Covers a missing type field, any type below 4, and any type of 4 or more that no branch
		// above matched.
		return gsonNormal.fromJson(json, Device.class);
	}
	
	/**
	 * Any src that is not a Device throws ClassCastException. Because toJsonTree(Object) takes the
	 * type from the object's runtime class, subclass fields are written as well.
	 */
	@Override
	public final JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
		final Device s = (Device) src;
		final Gson gsonNormal = ByteUtils.getCleanGson();
		return gsonNormal.toJsonTree(s);
	}

	/**
	 * Static equivalent of deserialize. Here types below 4 get their own branch and a final else
	 * covers unlisted types, so each input reaches the same class as in deserialize.
	 */
	public static Device parseDevice(final JsonElement json) throws JsonParseException {
		final Gson gsonSpecial = ByteUtils.getGson();
		final Gson gsonNormal = ByteUtils.getCleanGson();
		final JsonObject jsonObject = json.getAsJsonObject();
		final JsonElement typeElement = jsonObject.get("type");
		Device device = null;
		if (typeElement != null) {
			int type = gsonSpecial.fromJson(typeElement, Integer.class).intValue();
			if (type < 4) {
				device = gsonNormal.fromJson(json, Device.class);
			}
			else if (type == 4) {
				device = gsonSpecial.fromJson(json, LightCDevice.class);
			}
			else if (type == 6 || type == 11 || type == 12 || type == 15) {
				device = gsonSpecial.fromJson(json, LightRGBDevice.class);
			}
			else if (type == 13) {
				device = gsonSpecial.fromJson(json, LightCWDevice.class);
			}
			else if (type == 20 || type == 254) {
				device = gsonSpecial.fromJson(json, TranDevice.class);
			}
			else if (type == 9) {
				device = gsonNormal.fromJson(json, Device.class);
			}
			else if (type == 5) {
				device = gsonSpecial.fromJson(json, AirType5Device.class);
			}
			else if (type == 10) {
				device = gsonSpecial.fromJson(json, AirTypeADevice.class);
			}
			else if (type == 21) {
				device = gsonSpecial.fromJson(json, LockDoorDevice.class);
			}
			else if (type == 30 || type == 29 || type == 28 || type == 27 || type == 26 || type == 31 || type == 22) {
				device = gsonSpecial.fromJson(json, SecurityDevice.class);
			}
			else if (type == 23) {
				device = gsonSpecial.fromJson(json, WaterHeaterDevice.class);
			}
			else if (type == 255) {
				device = gsonSpecial.fromJson(json, CameraDevice.class);
			}
			else if (type == 25) {
				device = gsonSpecial.fromJson(json, GateLockDevice.class);
			}
			else {
				device = gsonNormal.fromJson(json, Device.class);
			}
		}
		else {
			device = gsonNormal.fromJson(json, Device.class);
		}
		return device;
	}
	
	/**
	 * Same output as serialize, with Device in the signature so callers skip the cast.
	 */
	public static JsonElement toJsonElement(final Device device) {
		final Gson gsonNormal = ByteUtils.getCleanGson();
		return gsonNormal.toJsonTree(device);
	}

}
