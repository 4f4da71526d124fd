package com.prirolia.protocol.codec;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.prirolia.protocol.history.object.RowData;
import com.prirolia.protocol.object.HistoryJson;
import com.prirolia.protocol.object.Row;
import com.prirolia.protocol.object.other.CMD64_Object;

import java.lang.reflect.Type;

/**
 * Reads a history row (Row, HistoryJson) or a history notice (CMD64_Object) with its data as the
 * RowData subclass that its datatype names, e.g. "GateHistory"; an unknown name gives a RowData.
 */
public final class RowDataAdapter implements JsonDeserializer<Object> {
	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Object object = ByteUtils.getCleanGson().fromJson(json, typeOfT);
		JsonObject o = json.getAsJsonObject();
		if (object instanceof Row) {
			Row row = (Row) object;
			row.data = rowData(o.get("data"), row.datatype);
		} else if (object instanceof HistoryJson) {
			HistoryJson history = (HistoryJson) object;
			history.data = rowData(o.get("data"), history.datatype);
		} else if (object instanceof CMD64_Object) {
			CMD64_Object cmd = (CMD64_Object) object;
			if (o.get("json") != null)
				cmd.json = context.deserialize(o.get("json"), HistoryJson.class);
			cmd.info = rowData(o.get("info"), cmd.json == null ? null : cmd.json.datatype);
		}
		return object;
	}

	/** The data read as the class named by datatype in RowData's package. */
	public static RowData rowData(JsonElement data, String datatype) {
		if (data == null || data.isJsonNull())
			return null;
		Class<?> type = RowData.class;
		try {
			Class<?> named = Class.forName(RowData.class.getPackage().getName() + "." + datatype);
			if (RowData.class.isAssignableFrom(named))
				type = named;
		} catch (ClassNotFoundException e) {
			// not a history class: a bare RowData
		}
		return (RowData) ByteUtils.getCleanGson().fromJson(data, type);
	}
}
