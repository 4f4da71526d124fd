/*
 * Returns history rows under command byte 0x5F, together with the query that produced them and a
 * total count. toBytes packs the three fields into a CMD5E_Object and sends its JSON through
 * ByteUtils.buildPacket. fromBytes reads the command at index 0, parses the rest as a CMD5E_Object
 * and copies query, total and rows back.
 */
package com.prirolia.protocol.cmd.server;

import com.google.gson.Gson;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.protocol.object.QueryHistory;
import com.prirolia.protocol.object.Row;
import com.prirolia.protocol.object.other.CMD5E_Object;

import java.util.ArrayList;
import java.util.List;

public class CMD5F_ServerQueryHisrotyResult extends ServerCommand {
    public static final byte Command = 0x5F;
    public QueryHistory query;
    public int total;
    public List<Row> rows;

    /**
     * rows starts empty, query null and total 0. Nothing here ties total to rows.size(), so the
     * caller sets each one.
     */
    public CMD5F_ServerQueryHisrotyResult() {
        CMDByte = Command;
        rows = new ArrayList<Row>();
    }

    public CMD5F_ServerQueryHisrotyResult(QueryHistory query, int total, List<Row> rows) {
        CMDByte = Command;
        this.query = query;
        this.total = total;
        this.rows = rows;
    }

    @Override
    public final byte[] toBytes() {
        Gson gson = ByteUtils.getGson();
        CMD5E_Object object = new CMD5E_Object(query, total, rows);
        String json = gson.toJson(object);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Generate JSON string is :\n" + json, 0);
        }

        return ByteUtils.buildPacket(CMDByte, json);
    }

    @Override
    public final ServerCommand fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }

        CMDByte = data[0];
        String json = new String(data, 1, data.length - 1);

        if (LogUtil.debug(0)) {
            LogUtil.log(getClass().getName() + "Read JSON string is :\n" + json, 0);
        }

        Gson gson = ByteUtils.getGson();
        // total is an int, so Gson rejects a JSON number with a fraction or beyond int range with
        // an exception rather than clipping it.
        CMD5E_Object object = gson.fromJson(json, CMD5E_Object.class);
        query = object.query;
        total = object.total;
        rows = object.rows;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("query:" + query);
        s.append(", total:" + total);
        s.append(", rows:" + rows);
        return s.toString();
    }
}
