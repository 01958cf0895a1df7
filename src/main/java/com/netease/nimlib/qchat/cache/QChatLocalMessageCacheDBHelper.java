/*
 * Keeps a small per-channel local cache of QChat messages in the localMsg table, in the same
 * database that QChatMessageDBHelper opens. saveMessage inserts the row built by toValues and then
 * trims the channel to its newest rows. toValues adds local-only fields to the message property
 * under the QChatMsgLocalTag keys and then hands column mapping to QChatMessageDBHelper.toValues.
 * rawQuery reads pages of msg_raw blobs by server, channel and time window, and
 * parseCursorToMessages decodes each blob back into a message. Failures are logged and returned as
 * -1 or an empty list instead of being thrown.
 */
package com.netease.nimlib.qchat.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.netease.nimlib.log.core.module.QChatLogger;
import com.netease.nimlib.push.packet.property.PacketProperty;
import com.netease.nimlib.qchat.database.QChatDatabase;
import com.netease.nimlib.qchat.converter.QChatMessageConverter;
import com.netease.nimlib.qchat.model.QChatMessageImpl;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;
import com.netease.nimlib.sdk.qchat.param.QChatGetMessageHistoryParam;

import java.util.ArrayList;
import java.util.List;

public class QChatLocalMessageCacheDBHelper {

    private static final String TAG = "QChatLocalMessageCacheDBHelper";

    /**
     * Column names of localMsg; QChatMessageDBHelper.toValues writes the same literal names, so
     * the two must stay in step.
     */
    public static final String TABLE_NAME = "localMsg";
    public static final String COLUMN_SERVER_ID = "server_id";
    public static final String COLUMN_CHANNEL_ID = "channel_id";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_MSG_ID_SERVER = "msg_id_server";
    public static final String COLUMN_MSG_TIME = "msg_time";
    public static final String COLUMN_MSG_RAW = "msg_raw";
    public static final String COLUMN_MSG_REPLY_ID = "msg_reply_id";
    public static final String COLUMN_MSG_REPLY_RAW = "msg_reply_raw";
    public static final String COLUMN_MSG_THREAD_ID = "msg_thread_id";
    public static final String COLUMN_MSG_THREAD_RAW = "msg_thread_raw";
    public static final String COLUMN_MSG_COMMENT_RAW = "msg_comment_raw";

    /**
     * Extra property keys for fields kept only in the local copy; toValues stores them inside
     * msg_raw next to the converter's tags, and a key equal to one of those tags would overwrite
     * that value.
     */
    public interface QChatMsgLocalTag {
        int sendMsgStatus = 99990;
        int serverStatus = 99991;
        int localExtensionStr = 99992;
        int attachStatus = 99993;
    }

    /**
     * 查询本地消息缓存
     */
    public static List<QChatMessage> rawQuery(QChatGetMessageHistoryParam param) {
        long serverId = param.getServerId();
        long channelId = param.getChannelId();

        // Missing or non-positive bounds are widened: a null or 0 fromTime becomes 0 and toTime
        // becomes Long.MAX_VALUE, so the window covers every stored time.
        Long fromTime = param.getFromTime();
        if (fromTime == null || fromTime <= 0) {
            fromTime = 0L;
        }
        Long toTime = param.getToTime();
        if (toTime == null || toTime <= 0) {
            toTime = Long.MAX_VALUE;
        }

        // A null, zero or negative limit falls back to 100 rows per page.
        Integer limit = param.getLimit();
        if (limit == null || limit <= 0) {
            limit = 100;
        }

        // isReverse true means ascending, oldest first; null or false means newest first.
        Boolean param_fetch_order_asc = param.isReverse();
        if (param_fetch_order_asc == null) {
            param_fetch_order_asc = false;
        }

        String order = param_fetch_order_asc ? "ASC" : "DESC";
        // The open end of the window flips with the order: ascending keeps fromTime <= t < toTime,
        // descending keeps fromTime < t <= toTime. With fromTime 100 and toTime 200, a row at 200
        // is returned only in descending order and a row at 100 only in ascending order. The limit
        // is an int already forced positive, so it is appended directly.
        String sqlString = "SELECT " +
                COLUMN_MSG_RAW +
                " FROM " +
                TABLE_NAME +
                " WHERE " +
                COLUMN_SERVER_ID + "=?" + " AND " +
                COLUMN_CHANNEL_ID + "=?" + " AND " +
                (param_fetch_order_asc
                        ? (COLUMN_MSG_TIME + ">=?" + " AND " + COLUMN_MSG_TIME + "<?")
                        : (COLUMN_MSG_TIME + ">?" + " AND " + COLUMN_MSG_TIME + "<=?")) +
                " ORDER BY " +
                COLUMN_MSG_TIME + " " + order +
                " LIMIT " + limit;
        // Order must match the four placeholders: server, channel, then lower and upper time.
        final String[] selectionArgs = new String[]{
                String.valueOf(serverId),
                String.valueOf(channelId),
                String.valueOf(fromTime),
                String.valueOf(toTime)
        };

        Cursor cursor;
        try {
            cursor = database().query(sqlString, selectionArgs);
        } catch (Throwable e) {
            QChatLogger.e(TAG, "rawQuery when query", e);
            return new ArrayList<>();
        }
        // parseCursorToMessages closes the cursor.
        return parseCursorToMessages(cursor);
    }

    /**
     * 保存消息到缓存数据库
     */
    public static long saveMessage(QChatMessage message) {
        if (message == null) {
            QChatLogger.d(TAG, "saveMessage message is null");
            return -1;
        }

        // Only QChatMessageImpl can be passed to toValues; any other implementation gets -1.
        if (!(message instanceof QChatMessageImpl)) {
            QChatLogger.d(TAG, "saveMessage message is not QChatMessageCacheImpl");
            return -1;
        }

        // 插入新消息
        long result = -1;
        try {
            // result is the row id from insert and is returned even if the later trim fails.
            result = database().insert(
                    TABLE_NAME,
                    null,
                    toValues((QChatMessageImpl) message)
            );
        } catch (Throwable e) {
            QChatLogger.e(TAG, "saveMessage insert message error", e);
            return -1;
        }


        long serverId = message.getQChatServerId();
        long channelId = message.getQChatChannelId();

        // Trimming runs only for positive server and channel ids.
        if (serverId <= 0 || channelId <= 0) {
            return result;
        }

        // 删除第一个超过上限的数据
        Cursor cursor = null;
        // Target row count per server and channel.
        int limit = 50;
        try {
            cursor = database().query(
                    "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN_SERVER_ID + "=? AND " + COLUMN_CHANNEL_ID + "=?",
                    new String[]{
                            String.valueOf(serverId),
                            String.valueOf(channelId)
                    }
            );
            if (cursor == null) {
                QChatLogger.e(TAG, "cursor == null");
                return result;
            }
            if (cursor.moveToFirst()) {
                int totalCount = cursor.getInt(0);
                if (totalCount > limit) {
                    // The inner query takes the times of the 50 newest rows, MIN picks the oldest
                    // of those, and every row strictly older is deleted. With 53 rows at distinct
                    // times the three oldest go; rows tied at the cutoff time all stay, so ties
                    // can leave more than 50. The five arguments fill the outer server and
                    // channel, the inner server and channel, then the limit.
                    database().execSql(
                            "DELETE FROM " + TABLE_NAME + " WHERE " +
                                    COLUMN_SERVER_ID + "=? AND " +
                                    COLUMN_CHANNEL_ID + "=? AND " +
                                    COLUMN_MSG_TIME + "<(SELECT " +
                                    "MIN(" + COLUMN_MSG_TIME + ") " +
                                    " FROM " +
                                    "( SELECT " + COLUMN_MSG_TIME +
                                    " FROM " + TABLE_NAME +
                                    " WHERE " + COLUMN_SERVER_ID + "=? AND " + COLUMN_CHANNEL_ID + "=? " +
                                    " ORDER BY " + COLUMN_MSG_TIME + " DESC" +
                                    " LIMIT ?" +
                                    ") AS subquery"
                                    +
                                    ")",
                            new String[]{
                                    String.valueOf(serverId),
                                    String.valueOf(channelId),
                                    String.valueOf(serverId),
                                    String.valueOf(channelId),
                                    String.valueOf(limit)
                            }
                    );
                }
            }
        } catch (Throwable e) {
            // A failed count or delete is only logged; the insert already happened, so its row id
            // is still returned.
            QChatLogger.e(TAG, "saveMessage select or delete message error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return result;
    }

    /**
     * 删除消息缓存
     */
    public static long deleteMessage(QChatMessage message) {
        if (message == null) {
            QChatLogger.d(TAG, "deleteMessage message is null");
            return -1;
        }

        if (!(message instanceof QChatMessageImpl)) {
            QChatLogger.d(TAG, "deleteMessage message is not QChatMessageCacheImpl");
            return -1;
        }

        // Stays -1 when delete throws, so a failure differs from 0 rows matched.
        int deleteCount = -1;
        try {
            // Rows match on msg_id alone, so a uuid stored under several channels is removed from
            // all of them.
            deleteCount = database().delete(
                    TABLE_NAME,
                    COLUMN_MSG_ID + "=?",
                    new String[]{
                            String.valueOf(message.getUuid())
                    }
            );
        } catch (Throwable e) {
            QChatLogger.e(TAG, "deleteMessage delete message error", e);
        }

        return deleteCount;
    }

    /**
     * Column 0 is the msg_raw blob; a null blob decodes to null and is skipped. An exception stops
     * the loop but the messages parsed so far are returned, and the cursor is closed here.
     */
    private static List<QChatMessage> parseCursorToMessages(Cursor cursor) {
        List<QChatMessage> resultList = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    byte[] messageRaw = cursor.getBlob(0);
                    PacketProperty messageProperty = QChatMessageDBHelper.convertBytesToProperty(messageRaw);
                    if (messageProperty != null) {
                        QChatMessageImpl message = QChatMessageImpl.fromLocalMsgProperty(messageProperty);
                        resultList.add(message);
                    }
                }
            } catch (Throwable e) {
                QChatLogger.e(TAG, "rawQuery when deal cursor", e);
            } finally {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * 将消息转换成ContentValue, 以便插入数据库
     */
    public static ContentValues toValues(QChatMessageImpl message) {
        // Tag 7 gets the message time, which QChatMessageDBHelper.toValues copies into msg_time
        // for the time window and trim.
        PacketProperty messageProperty = QChatMessageConverter.toProperty(message);
        messageProperty.put(7, message.getTime());

        // Optional statuses are stored as their getValue() codes and skipped when null;
        // serverStatus and localExtensionStr are put every time.
        if (message.getSendMsgStatus() != null) {
            messageProperty.put(QChatMsgLocalTag.sendMsgStatus, message.getSendMsgStatus().getValue());
        }
        messageProperty.put(QChatMsgLocalTag.serverStatus, message.getServerStatus());
        messageProperty.put(QChatMsgLocalTag.localExtensionStr, message.getLocalExtensionStr());
        if (message.getAttachStatus() != null) {
            messageProperty.put(QChatMsgLocalTag.attachStatus, message.getAttachStatus().getValue());
        }

        // Only the main property is given; the other three record slots are null.
        QChatMessageRecord record = new QChatMessageRecord(messageProperty, null, null, null);
        return QChatMessageDBHelper.toValues(record);
    }

    /**
     * Same database instance as QChatMessageDBHelper, so localMsg sits beside the msg table.
     */
    public static QChatDatabase database() {
        return QChatMessageDBHelper.database();
    }
}
