/*
 * Decodes the bodies of incoming MSTB UDP messages and writes the results into content-provider
 * tables: MSTBDBTable, ControllerTable and SelectedSongTable. The constructor installs the header
 * parser and maps each message id to a handler. Parse looks up the handler for a message, runs it
 * on the body, and then tells the listener which table changed. Handlers read fields in a fixed
 * order from one PackageReader, so the composite status-sync message calls the section parsers one
 * after another and relies on each one consuming exactly its own bytes. The last selected-song
 * list is cached in a static field so that a list is only rewritten when it differs.
 */
package com.cynonex.common.mstb.net.protocol;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.cynonex.common.mstb.net.INetEventListener;
import com.cynonex.common.mstb.net.MSTBState;
import com.cynonex.common.mstb.net.db.PackageReader;
import com.cynonex.common.mstb.net.udp.IProcessUDPData;
import com.cynonex.common.mstb.net.udp.UDPDataParser;
import com.cynonex.common.mstb.service.UDPService;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MSTBDataParser extends UDPDataParser {
    private static boolean mSelectedChanged = false;
    /**
     * Holds the serial numbers of the last accepted selected-song list, and each incoming list is
     * compared against it. Because the field is static, every parser instance shares it. It is
     * replaced only when a change is actually written.
     */
    private static Vector<Integer> mSelectedNum = new Vector<Integer>(150);
    // 包体最大长度，与MSTBHeaderParser中的上限一致
    private static final int MAX_BODY_LENGTH = 4096;

    public MSTBDataParser(ContentResolver resolver) {
        super(resolver);

        // Installs the MSTB header parser, which fills in the session id, sender IP, message id
        // and body of each packet.
        mParseHeader = new MSTBHeaderParser();

        // Handlers are keyed by message id. Parse ignores a message whose id has no entry here and
        // returns false for it.
        mProcessMap.put(MSTBProtocolDef.M2S_HOST_BROADCAST_R, processHostBroadcastData);
        mProcessMap.put(MSTBProtocolDef.M2S_STATUSSYNC_FB, processStatusSyncData);
        mProcessMap.put(MSTBProtocolDef.M2S_SELECTED_LIST, processSelectedListData);
        mProcessMap.put(MSTBProtocolDef.M2S_ROOM_STATUS, processRoomStatusData);
        mProcessMap.put(MSTBProtocolDef.PLAY_STATUS, processPalyStatusData);
        mProcessMap.put(MSTBProtocolDef.VOLUMN_STATUS, processVolumnData);
        mProcessMap.put(MSTBProtocolDef.M2S_SLAVE_ALIVE_R, processSlaveAliveData);
        mProcessMap.put(MSTBProtocolDef.SELECTED_DISTURB_STATUS, processSelectedDisturbData);
        mProcessMap.put(MSTBProtocolDef.PLAY_STOP_STATUS, processPlayStopData);
        mProcessMap.put(MSTBProtocolDef.MUTE_STATUS, processMuteData);
        mProcessMap.put(MSTBProtocolDef.ORI_OR_ACC_STATUS, processOriOrAccData);
        mProcessMap.put(MSTBProtocolDef.STB_VOLUMN, processSTBVolumnData);
        mProcessMap.put(MSTBProtocolDef.MIC_VOLUMNN, processMICVolumnData);
        mProcessMap.put(MSTBProtocolDef.AMP_VOLUMN, processAMPVolumnData);
        mProcessMap.put(MSTBProtocolDef.TONE_VOLUMN, processToneData);
        mProcessMap.put(MSTBProtocolDef.LIGHT_CTRL, processLightCtrlData);
        mProcessMap.put(0x00003000, processCenterCtrlData);
        mProcessMap.put(MSTBProtocolDef.SERVICE_STATUS, processServiceCallData);
    }

    @Override
    protected boolean PreParse(int sessionID, int msgID, byte[] buffer, int length, Object[] object) {
        // Returns false without looking at the packet; all decoding is done in Parse.
        return false;
    }

    @Override
    protected boolean Parse(int sessionID, int msgID, byte[] buffer, int length, Object[] object) {
        // Marks the MSTB state as 1 for every packet that arrives, before the message id is
        // checked.
        MSTBState.getInstance().setMstbState(1);
        boolean bRet = false;
        IProcessUDPData pif = mProcessMap.get(msgID);
        if (pif != null) {
            INetEventListener listener = (INetEventListener) object[0];
            bRet = pif.Process(buffer, length, listener);

            // A handler that returns false makes Parse send a change notification for MSTBDBTable.
            // Every handler except the selected-list one always returns false, so they always
            // trigger it, even handlers that wrote nothing. The selected-list id is excluded
            // because its handler raises its own SelectedSongTable event only when the list really
            // changed.
            if (listener != null && !bRet && msgID != MSTBProtocolDef.M2S_SELECTED_LIST) {
                //每收到一个包都通知本地表改变了
                listener.onEvent(INetEventListener.EV_EVENT_NET_RECV_URI, new Object[]{MSTBDBTable.CONTENT_URI, MSTBDBTable.TABLE_NAME, IProtocol.PROTOCOL_TYPE_MSTB, msgID});
            }

            // Once a handler has run, Parse returns true whatever the handler returned. It returns
            // false only for ids with no handler.
            bRet = true;
        }

        return bRet;
    }

    @Override
    public boolean PostParse(int sessionID, int msgID1, int msgID2, byte[] buffer, int length, Object[] object) {
        // Returns false without looking at the packet.
        return false;
    }

    private IProcessUDPData processHostBroadcastData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //直接向广播回复我是点歌机
            UDPService.getInstance().registerMSTB();
            return false;
        }
    };

    /**
     * The single-field handlers below each read one value from the start of the body and write it
     * to one MSTBDBTable column with no selection. Flags are read as one byte and volumes and tone
     * as a two-byte short.
     */
    private IProcessUDPData processPlayStopData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到播放/停止状态数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues values = new ContentValues();

            byte state = pr.getByte();
            values.put(MSTBDBTable.COLUMN5, state);
            // With no resolver, the value is read but nothing is stored; Parse still sends its
            // notification.
            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, values, null, null);
            }
            return false;
        }
    };

    private IProcessUDPData processMuteData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到静音状态数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues values = new ContentValues();

            byte state = pr.getByte();
            values.put(MSTBDBTable.COLUMN6, state);
            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, values, null, null);
            }
            return false;
        }
    };

    private IProcessUDPData processOriOrAccData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到原唱/伴唱状态数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues values = new ContentValues();

            byte state = pr.getByte();
            values.put(MSTBDBTable.COLUMN7, state);
            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, values, null, null);
            }
            return false;
        }
    };

    private IProcessUDPData processSTBVolumnData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到机顶盒音量数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues values = new ContentValues();

            // The STB, microphone and amplifier volumes are read as shorts, so these bodies carry
            // two bytes where the flag messages carry one.
            short state = pr.getShort();
            values.put(MSTBDBTable.COLUMN14, state);
            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, values, null, null);
            }
            return false;
        }
    };

    private IProcessUDPData processMICVolumnData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到麦克风音量数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues values = new ContentValues();

            short state = pr.getShort();
            values.put(MSTBDBTable.COLUMN15, state);
            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, values, null, null);
            }
            return false;
        }
    };

    private IProcessUDPData processAMPVolumnData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到功放音量数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues values = new ContentValues();

            short state = pr.getShort();
            values.put(MSTBDBTable.COLUMN16, state);
            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, values, null, null);
            }
            return false;
        }
    };

    private IProcessUDPData processToneData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到音效数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues values = new ContentValues();

            short state = pr.getShort();
            // The standalone tone message writes the same column as the fourth short of the volume
            // section.
            values.put(MSTBDBTable.COLUMN17, state);
            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, values, null, null);
            }
            return false;
        }
    };


    private IProcessUDPData processSelectedDisturbData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到已点歌曲被插歌的状态数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues values = new ContentValues();

            byte state = pr.getByte();
            // Stores the one-byte insert flag in COLUMN9, the same column that a status sync fills
            // with a short song number.
            values.put(MSTBDBTable.COLUMN9, state);

            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, values, null, null);
            }
            return false;
        }
    };

    private IProcessUDPData processSlaveAliveData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //处理slave alive的请求
            UDPService.getInstance().sendPacket(MSTBRequestPackage.getSlaveAlivePacket());
            return false;
        }
    };

    private IProcessUDPData processRoomStatusData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到房间状态数据
            PackageReader pr = new PackageReader(buffer, length);
            // The body has the same layout as the room-status section inside a status sync.
            parseRoomStatusPack(pr);
            return false;
        }
    };

    private IProcessUDPData processSelectedListData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            PackageReader pr = new PackageReader(buffer, length);
            // The return value says whether the list changed. Returning true stops Parse from
            // sending its generic notification, and for this id Parse sends none anyway.
            boolean bProcessed = parseSelectedListPack(pr);
            if (bProcessed && listener != null) {
                listener.onEvent(INetEventListener.EV_EVENT_NET_RECV_URI,
                        new Object[]{
                                SelectedSongTable.CONTENT_URI,
                                "SelectedSongTable",
                                IProtocol.PROTOCOL_TYPE_MSTB,
                                MSTBProtocolDef.M2S_SELECTED_LIST});
            }
            return bProcessed;
        }
    };

    private IProcessUDPData processVolumnData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到音量状态数据
            PackageReader pr = new PackageReader(buffer, length);
            parseVolumnStatusPack(pr);
            return false;
        }
    };

    private IProcessUDPData processPalyStatusData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到播放状态数据
            PackageReader pr = new PackageReader(buffer, length);
            parsePlayStatusPack(pr);
            return false;
        }
    };

    private IProcessUDPData processStatusSyncData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到状态同步数据
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues MSTBValues = new ContentValues();
            ContentValues controllerValues = new ContentValues();

            // The order matters because every section parser moves the shared reader forward.
            // Marquee, room status, selected list, play status and volume must be read in this
            // exact sequence before the trailing shorts. A list change found here rewrites
            // SelectedSongTable but raises no SelectedSongTable event; only the MSTBDBTable
            // notification from Parse follows.
            parseMarqueePack(pr);
            parseRoomStatusPack(pr);
            parseSelectedListPack(pr);
            parsePlayStatusPack(pr);
            parseVolumnStatusPack(pr);

            // Four shorts follow the volume section in this order: sound effect, BBE, inserted
            // song number, and central-control status.
            short se = pr.getShort();
            MSTBValues.put(MSTBDBTable.COLUMN18, se); //音效

            short bs = pr.getShort();
            MSTBValues.put(MSTBDBTable.COLUMN19, bs); //BBE

            short ssn = pr.getShort();
            MSTBValues.put(MSTBDBTable.COLUMN9, ssn); //插播歌曲编号

            short ccs = pr.getShort();
            controllerValues.put("CCStatus", ccs); //中控主控状态


            // 这里通过根据剩余包长度来判断点歌机是主机、伴奏机
            // or接收机
            if (pr.getCurrentPos() < length) {
                // Bytes left over after those four shorts mean the longer layout. It adds a mode
                // short, a TV-song flag short, a 16-byte VIP list and the 10-byte light block, 30
                // bytes in all, and sets master type 0. Without the extra bytes the master type is
                // 1 and none of these fields are written.
                MSTBState.getInstance().setMstbMasterType(0);
                short ccbm = pr.getShort(); //中控工作模式
                controllerValues.put("CCBMode", ccbm);

                short showTvSongList = pr.getShort();
                MSTBValues.put(MSTBDBTable.COLUMN12, showTvSongList);

                byte[] vipList = pr.getBytes(16);
                // Stores the 16 raw bytes as they are, without decoding them to text.
                MSTBValues.put(MSTBDBTable.COLUMN13, vipList);

                //主机模式下解析灯光信息
                parseLightCtrlPack(pr);
            } else {
                MSTBState.getInstance().setMstbMasterType(1);
            }

            // These two updates run only after every section is parsed. The section parsers have
            // already made their own separate updates.
            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, MSTBValues, null, null);
                mResolver.update(ControllerTable.CONTENT_URI, controllerValues, null, null);
            }

            return false;
        }
    };


    private IProcessUDPData processServiceCallData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //收到服务餐牌状态
            PackageReader pr = new PackageReader(buffer, length);
            ContentValues controllerValues = new ContentValues();

            short serviceCall = pr.getShort();
            // The value is written to COLUMN8 of MSTBDBTable, not to ControllerTable.
            controllerValues.put(MSTBDBTable.COLUMN8, serviceCall); //服务状态

            if (mResolver != null) {
                mResolver.update(MSTBDBTable.CONTENT_URI, controllerValues, null, null);
            }
            return false;
        }
    };

    private IProcessUDPData processSmokeLightData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            PackageReader pr = new PackageReader(buffer, length);
            //表示烟雾传感器主机传入的数据
            pr.getByte();
            //表示烟雾传感器备机传入的数据
            pr.getByte();
            return false;
        }
    };

    private IProcessUDPData processLightCtrlData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //灯光信息
            PackageReader pr = new PackageReader(buffer, length);
            // The body uses the same five-short layout as the light block at the end of a master
            // status sync.
            parseLightCtrlPack(pr);
            return false;
        }
    };

    private IProcessUDPData processCenterCtrlData = new IProcessUDPData() {
        @Override
        public boolean Process(byte[] buffer, int length, INetEventListener listener) {
            //中控信息
            PackageReader pr = new PackageReader(buffer, length);
            parseCenterCtrlPack(pr);
            return false;
        }
    };

/**
 * Reads five consecutive shorts (10 bytes): light status, on/off, brightness, air conditioner and
 * exhaust fan. It writes all five to ControllerTable in a single update.
 */
private void parseLightCtrlPack(PackageReader pr) {
    ContentValues controllerValues = new ContentValues();
    short lightState = pr.getShort();
    controllerValues.put("newLightStatus", lightState);        // 灯光状态

    short lightTurnOn = pr.getShort();
    controllerValues.put("newLightTurnon", lightTurnOn);        // 开关状态

    short lightBrightness = pr.getShort();
    controllerValues.put("newLightBrightness", lightBrightness);        // 灯光亮度

    short airconditionerStatus = pr.getShort();
    controllerValues.put("airconditionerStatus", airconditionerStatus);        // 空调状态

    short airexhaustStatus = pr.getShort();
    controllerValues.put("airexhaustStatus", airexhaustStatus);        // 排风扇开关状态

    if (mResolver != null) {
        mResolver.update(ControllerTable.CONTENT_URI, controllerValues, null, null);
    }
}

    private void parseCenterCtrlPack(PackageReader pr) {
        ContentValues contentValues = new ContentValues();
        // Reads one value with getChar and stores its numeric code as CCBMode.
        contentValues.put("CCBMode", (int) pr.getChar());
        if (mResolver != null) {
            mResolver.update(ControllerTable.CONTENT_URI, contentValues, null, null);
        }
    }

    /**
     * Static synchronized methods lock on the class, so threads that set and read the flag through
     * these two methods do not race.
     */
    public synchronized static void setSelectedListStatus(boolean status) {
        mSelectedChanged = status;
    }

    public synchronized static boolean getSelectedListStatus() {
        return mSelectedChanged;
    }


    private boolean parseSelectedListPack(PackageReader pr) {
        boolean bIsChange = false;
        //收到已点歌曲列表的数据
        int nSelectedSongNum = pr.getInt();
        // Works out how many 4-byte serials can still fit in a 4096-byte body. For a standalone
        // list message the count sits at offset 0, so the reader is at 4 and the limit is
        // (4096-4)/4 = 1023. A negative count or one above the limit skips the list: the method
        // returns false and leaves both the cache and the table unchanged.
        int nMaxSongNum = Math.max(0, MAX_BODY_LENGTH - pr.getCurrentPos()) / 4;
        if (nSelectedSongNum >= 0 && nSelectedSongNum <= nMaxSongNum) {
            //接下来的逻辑解析就是要判断已点列表是否改变过了
            //如果改变了则需要刷新列表（虽然这在外部处理更合理）
            int nOrgSelectedNum = mSelectedNum.size();
            // A different length alone already counts as a change.
            if (nSelectedSongNum != nOrgSelectedNum) {
                bIsChange = true;
            }

            //解析已点列表
            Vector<Integer> selectedTempVector = new Vector<Integer>(nSelectedSongNum);
            for (int i = 0; i < nSelectedSongNum; i++) {
                int nSerial = pr.getInt();
                selectedTempVector.add(Integer.valueOf(nSerial));

                // Compares element by element only until the first difference. Every serial is
                // still read so that the reader ends right after the list. Example: cached [5,7,9]
                // and incoming [5,8,9] differ at index 1, which marks a change.
                if (!bIsChange && i < nOrgSelectedNum) {
                    if (mSelectedNum.get(i).intValue() != nSerial)
                        bIsChange = true;
                }
            }

            //如果改变了则刷新一把
            if (bIsChange && mResolver != null) {
                // Clears the table and then refills it, so a list that shrinks to zero entries
                // leaves SelectedSongTable empty. The cache is replaced only when a resolver
                // exists.
                mSelectedNum = selectedTempVector;
                mResolver.delete(SelectedSongTable.CONTENT_URI, null, null);

                if (nSelectedSongNum > 0) {
                    ContentValues[] dataContentValues = new ContentValues[nSelectedSongNum];
                    for (int i = 0; i < nSelectedSongNum; ++i) {
                        ContentValues values = new ContentValues();
                        values.put("songSerialNum", mSelectedNum.get(i)); //列表

                        dataContentValues[i] = values;
                    }
                    // Inserts one row per serial, in list order.
                    mResolver.bulkInsert(SelectedSongTable.CONTENT_URI, dataContentValues);
                }
            }

        }
        return bIsChange;
    }


    /**
     * Reads the room-status layout: a status short, six date/time bytes, a 100-byte GBK name, a
     * length short, and a GBK message of that length.
     */
    private void parseRoomStatusPack(PackageReader pr) {
        ContentValues MSTBValues = new ContentValues();

        short status = pr.getShort();
        MSTBValues.put(MSTBDBTable.COLUMN2, status);

        MSTBState.getInstance().setRoomState(status);

        // Each byte is printed as two digits, with "20" placed in front of the year. Java
        // evaluates the arguments left to right, so the six bytes are taken as year, month, day,
        // hour, minute and second.
        String sCurTime = String.format(
                "20%02d-%02d-%02d %02d:%02d:%02d",
                pr.getByte(),
                pr.getByte(),
                pr.getByte(),
                pr.getByte(),
                pr.getByte(),
                pr.getByte());

        MSTBValues.put(MSTBDBTable.COLUMN4, sCurTime); //当前时间
        // Reads the room name as a fixed 100-byte field and decodes it as GBK. If GBK decoding
        // fails, the name column is left out of the update.
        byte[] name = pr.getBytes(100);
        if (name != null) {
            String sTemp = null;
            try {
                sTemp = new String(name, "GBK");
                MSTBValues.put(MSTBDBTable.COLUMN1, sTemp); //房间名字
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Reads the message length as a short and widens it to int. The message bytes follow
        // straight after and go to the marquee column COLUMN11.
        int nMsgLen = pr.getShort();
        byte[] msg = pr.getBytes(nMsgLen);
        if (msg != null) {
            String sMsg = null;
            try {
                sMsg = new String(msg, "GBK");
                MSTBValues.put(MSTBDBTable.COLUMN11, sMsg);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (mResolver != null) {
            mResolver.update(MSTBDBTable.CONTENT_URI, MSTBValues, null, null);
        }
    }


    private void parseVolumnStatusPack(PackageReader pr) {
        //收到音量状态数据
        ContentValues MSTBValues = new ContentValues();

        // Reads four shorts (8 bytes) into COLUMN14 to COLUMN17 in order.
        short vol1 = pr.getShort();
        MSTBValues.put(MSTBDBTable.COLUMN14, vol1);
        short vol2 = pr.getShort();
        MSTBValues.put(MSTBDBTable.COLUMN15, vol2);
        short vol3 = pr.getShort();
        MSTBValues.put(MSTBDBTable.COLUMN16, vol3);
        short vol4 = pr.getShort();
        MSTBValues.put(MSTBDBTable.COLUMN17, vol4);

        if (mResolver != null) {
            mResolver.update(MSTBDBTable.CONTENT_URI, MSTBValues, null, null);
        }
    }

    private void parsePlayStatusPack(PackageReader pr) {
        //播放/停止静音/原唱状态等
        ContentValues MSTBValues = new ContentValues();

        // Reads four single bytes in this order: original/accompaniment, mute, play/stop, and lead
        // status. The byte order is not the column-number order.
        MSTBValues.put(MSTBDBTable.COLUMN7, pr.getByte());
        MSTBValues.put(MSTBDBTable.COLUMN6, pr.getByte());
        MSTBValues.put(MSTBDBTable.COLUMN5, pr.getByte());
        MSTBValues.put(MSTBDBTable.COLUMN10, pr.getByte());

        if (mResolver != null) {
            mResolver.update(MSTBDBTable.CONTENT_URI, MSTBValues, null, null);
        }
    }

    private void parseMarqueePack(PackageReader pr) {
        // Skips four ints (16 bytes), then reads a length-prefixed GBK block. Nothing is stored,
        // so in a status sync this method only moves the reader to the room-status section that
        // follows.
        pr.getInt();
        pr.getInt();
        pr.getInt();
        pr.getInt();

        int mqInfoLength = pr.getInt();
        byte[] mqinfo = pr.getBytes(mqInfoLength);
        if (mqinfo != null) {
            try {
                new String(mqinfo, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
