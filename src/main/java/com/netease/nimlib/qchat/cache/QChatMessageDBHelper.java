/*
 * Stores synced QChat messages in the msg table and converts between rows and PacketProperty
 * objects. Each row holds key columns (msg_id, msg_id_server, server_id, channel_id, msg_time)
 * copied by toValues from fixed property tags, plus serialized blobs for the message and its
 * optional reply, thread and comment; convertPropertyToBytes and convertBytesToProperty are the
 * two directions of that serialization. Query methods rebuild QChatMessageRecord objects, read the
 * newest time per channel, or collect uuids whose reply or thread body is still missing, while
 * save, update and delete methods edit rows by uuid or channel. All access goes through
 * database(), which QChatLocalMessageCacheDBHelper also uses.
 */
package com.netease.nimlib.qchat.cache;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.log.core.module.QChatLogger;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.util.StringUtils;
import com.netease.nimlib.push.packet.property.PacketProperty;
import com.netease.nimlib.push.packet.stream.PacketReader;
import com.netease.nimlib.push.packet.stream.PacketWriter;
import com.netease.nimlib.qchat.database.QChatDatabase;
import com.netease.nimlib.qchat.database.QChatDatabaseManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QChatMessageDBHelper {

    private static final String TAG = "QChatMessageDBHelper";

    /**
     * Returns null instead of throwing when the query fails, so callers must null-check the cursor
     * and close it themselves.
     */
    public static Cursor rawQuery(String sql) {
        try {
            return database().rawQuery(sql);
        } catch (Throwable e) {
            NimLog.d("raw query error", e);
        }
        return null;
    }

    public static Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return database().query(sql, selectionArgs);
        } catch (Throwable e) {
            NimLog.d("raw query error", e);
        }
        return null;
    }

    /**
     * 清理所有消息
     */
    public static int clearMessages() {
        // No where clause, so every row in msg is removed.
        return database().delete("msg", (String) null);
    }

    @Nullable
    public static PacketProperty convertBytesToProperty(byte[] data) {
        if (data == null) {
            return null;
        }
        PacketReader reader = new PacketReader(data);
        PacketProperty property = new PacketProperty();
        property.readFrom(reader);
        return property;
    }


    @Nullable
    private static byte[] convertPropertyToBytes(PacketProperty property) {
        if (property == null) {
            return null;
        }
        PacketWriter writer = new PacketWriter();
        property.writeTo(writer);
        ByteBuffer buffer = writer.buffer();
        return buffer != null ? buffer.array() : null;
    }

    public static QChatDatabase database() {
        return QChatDatabaseManager.instance().getDatabase();
    }

    /**
     * 删除某个频道的消息
     */
    public static int deleteChannel(long serverId, long channelId) {
        // The ids are longs formatted straight into the where clause, so they can only add digits
        // and a sign.
        return database().delete(
                "msg",
                String.format("channel_id=%s AND server_id=%s", channelId, serverId)
        );
    }

    /**
     * 根据 uuid 删除消息
     */
    public static int deleteMessage(String uuid) {
        return database().delete(
                "msg",
                "msg_id=?",
                new String[]{String.valueOf(uuid)}
        );
    }

    /**
     * 根据 uuid 删除消息
     */
    public static int deleteMessages(List<String> uuidList) {
        // Each uuid is wrapped in single quotes with inner quotes doubled and the list is
        // comma-joined, so ["a", "b'c"] becomes msg_id IN ('a','b''c').
        return database().delete(
                "msg",
                String.format("msg_id IN (%s)", CollectionUtils.join(uuidList, ",", uuid -> "'" + String.valueOf(uuid).replace("'", "''") + "'"))
        );
    }

    /**
     * 获取频道里最新的消息时间
     */
    public static Map<String, Long> queryChannelsLastTime() {
        // Column order is channel_id then server_id, which is why index 0 is read as the channel.
        // This call skips the rawQuery wrappers, so a query error reaches the caller instead of
        // giving null.
        Cursor cursor = database().rawQuery("SELECT channel_id,server_id,MAX(msg_time) as msg_time FROM msg GROUP BY channel_id,server_id ORDER BY msg_time DESC");
        if (cursor == null) {
            return new HashMap<>(0);
        }

        Map<String, Long> records = new HashMap<>();
        while (cursor.moveToNext()) {
            long channelId = cursor.getLong(0);
            long serverId = cursor.getLong(1);
            long lastTime = cursor.getLong(2);
            // ChannelKeys.create takes the server first; GROUP BY gives each channel one row
            // holding its largest msg_time, and the HashMap does not keep the SQL order.
            records.put(ChannelKeys.create(serverId, channelId), lastTime);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return records;
    }

    /**
     * 根据 uuid 查询消息
     */
    @Nullable
    public static QChatMessageRecord queryMessage(String uuid) {
        Cursor cursor = rawQuery(
                "SELECT msg_raw,msg_reply_raw,msg_thread_raw,msg_comment_raw FROM msg WHERE msg_id=?",
                new String[]{String.valueOf(uuid)}
        );
        if (cursor == null) {
            return null;
        }

        PacketProperty message = null, reply = null, thread = null, comment = null;
        // Only the first matching row is read; reply, thread and comment are decoded only when the
        // main blob exists.
        if (cursor.moveToNext()) {
            byte[] message_data = cursor.getBlob(0);
            byte[] reply_data = cursor.getBlob(1);
            byte[] thread_data = cursor.getBlob(2);
            byte[] comment_data = cursor.getBlob(3);

            message = convertBytesToProperty(message_data);
            if (message == null) {
                QChatLogger.e(TAG, String.format("query message with %s, result with null message", uuid));
            } else {
                reply = convertBytesToProperty(reply_data);
                thread = convertBytesToProperty(thread_data);
                comment = convertBytesToProperty(comment_data);
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // The record constructor takes thread before reply; no row and a null main blob both give
        // null.
        return message != null ? new QChatMessageRecord(message, thread, reply, comment) : null;
    }

    /**
     * 根据 serverId, channelId 查询消息
     */
    @NonNull
    public static List<QChatMessageRecord> queryMessages(long serverId, long channelId) {
        // Newest first; rows with a null main blob are logged and skipped rather than returned
        // with empty fields.
        Cursor cursor = rawQuery(String.format(
                "SELECT msg_raw,msg_reply_raw,msg_thread_raw,msg_comment_raw FROM msg WHERE channel_id=%s AND server_id=%s ORDER BY msg_time DESC",
                channelId, serverId
        ));
        if (cursor == null) {
            return new ArrayList<>();
        }

        ArrayList<QChatMessageRecord> records = new ArrayList<>();
        while (cursor.moveToNext()) {
            byte[] message_data = cursor.getBlob(0);
            byte[] reply_data = cursor.getBlob(1);
            byte[] thread_data = cursor.getBlob(2);
            byte[] comment_data = cursor.getBlob(3);

            PacketProperty message = convertBytesToProperty(message_data);
            if (message == null) {
                QChatLogger.e(TAG, String.format(
                        "query messages with %s and %s, result with null message",
                        serverId, channelId
                ));
                continue;
            }
            PacketProperty reply = convertBytesToProperty(reply_data);
            PacketProperty thread = convertBytesToProperty(thread_data);
            PacketProperty comment = convertBytesToProperty(comment_data);

            // Same argument order as in queryMessage: message, thread, reply, comment.
            records.add(new QChatMessageRecord(message, thread, reply, comment));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        NimLog.v(String.format("query qchat messages: size=%s", CollectionUtils.size(records)));
        return records;
    }

    /**
     * 获取没有正文的回复消息的 uuid
     */
    @NonNull
    public static Set<String> queryMissedReplyUuid() {
        // Rows that name a replied-to uuid but store no body for it; the Set drops repeats when
        // several messages reply to the same one.
        Cursor cursor = rawQuery("SELECT msg_reply_id FROM msg WHERE msg_reply_id IS NOT NULL AND msg_reply_raw IS NULL");
        if (cursor == null) {
            return new HashSet<>(0);
        }

        Set<String> results = new HashSet<>();
        while (cursor.moveToNext()) {
            results.add(cursor.getString(0));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return results;
    }

    /**
     * 获取没有正文的子区的第一条消息的 uuid
     */
    @NonNull
    public static Set<String> queryMissedThreadUuid() {
        // Same pattern for the thread root: its id is stored but its body is not.
        Cursor cursor = rawQuery("SELECT msg_thread_id FROM msg WHERE msg_thread_id IS NOT NULL AND msg_thread_raw IS NULL");
        if (cursor == null) {
            return new HashSet<>(0);
        }

        Set<String> results = new HashSet<>();
        while (cursor.moveToNext()) {
            results.add(cursor.getString(0));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return results;
    }

    /**
     * 查询该 uuid 的数量
     */
    public static int queryUuidAmount(String uuid) {
        // Returns 0 both when nothing matches and when the query fails.
        Cursor cursor = rawQuery("SELECT COUNT() FROM msg WHERE msg_id=?", new String[]{String.valueOf(uuid)});
        if (cursor == null) {
            return 0;
        }

        int amount = 0;
        if (cursor.moveToNext()) {
            amount = cursor.getInt(0);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return amount;
    }

    public static long saveMessage(QChatMessageRecord record) {
        // Returns the row id from insert; the record's main property must be non-null because
        // toValues reads it directly.
        return database().insert("msg", null, toValues(record));
    }

    public static void saveMessages(List<QChatMessageRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }

        // setTransactionSuccessful is reached only after every insert returns; an exception skips
        // it, and the finally block still ends the transaction, so the batch is not marked
        // successful.
        database().beginTransaction();
        try {
            for (QChatMessageRecord record : records) {
                saveMessage(record);
            }
            database().setTransactionSuccessful();
        } finally {
            database().endTransaction();
        }
    }

    public static ContentValues toValues(QChatMessageRecord messageRecord) {
        // The capacity is only a starting size; up to eleven entries can be added.
        ContentValues values = new ContentValues(5);

        PacketProperty message = messageRecord.getMessage();
        // Key columns come from fixed tags: 13 into msg_id, 14 into msg_id_server, 2 into
        // channel_id, 1 into server_id and 7 into msg_time.
        values.put("msg_id", message.getString(13));
        values.put("msg_id_server", message.getLong(14));
        values.put("channel_id", message.getLong(2));
        values.put("server_id", message.getLong(1));
        values.put("msg_time", message.getLong(7));

        byte[] message_data = convertPropertyToBytes(message);
        if (message_data != null) {
            values.put("msg_raw", message_data);
        }

        String replyUuid = messageRecord.getReplyId();
        // The reply id is written only when non-empty, and its body only when it serializes; a row
        // with the id but no body is what queryMissedReplyUuid later finds.
        if (StringUtils.isNotEmpty(replyUuid)) {
            values.put("msg_reply_id", replyUuid);

            byte[] reply_data = convertPropertyToBytes(messageRecord.getReplyProperty());
            if (reply_data != null) {
                values.put("msg_reply_raw", reply_data);
            }
        }

        String threadUuid = messageRecord.getThreadId();
        // Thread columns follow the same rule and feed queryMissedThreadUuid.
        if (StringUtils.isNotEmpty(threadUuid)) {
            values.put("msg_thread_id", threadUuid);

            byte[] thread_data = convertPropertyToBytes(messageRecord.getThreadProperty());
            if (thread_data != null) {
                values.put("msg_thread_raw", thread_data);
            }
        }

        // The comment has no id column; only its body is stored, when present.
        byte[] comment_data = convertPropertyToBytes(messageRecord.getCommentProperty());
        if (comment_data != null) {
            values.put("msg_comment_raw", comment_data);
        }

        return values;
    }

    /**
     * Overwrites the row whose msg_id is this message's uuid.
     */
    public static long updateMessage(QChatMessageRecord record) {
        // The where argument is the msg_id that toValues just copied from tag 13. Columns left out
        // of values, such as a reply body that did not serialize, keep their stored content.
        ContentValues values = toValues(record);
        return database().update("msg", values, "msg_id=?", new String[]{values.getAsString("msg_id")});
    }

}
