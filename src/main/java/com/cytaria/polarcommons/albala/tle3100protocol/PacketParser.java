/*
 * Chooses a response class for a text frame from two keys: the caller's type byte selects group 1,
 * 2 or 3, and the first data byte then picks the class within that group. The same leading byte
 * means different frames in different groups. For example, 100 parses as SequenceReply under group
 * 2 but as SequenceNotice under group 3, and 99 parses as ParamsResponse or StatusFrame.
 */
package com.cytaria.polarcommons.albala.tle3100protocol;

public final class PacketParser {

    public static Response parse(byte[] data, byte type) {
        Response response = null;
        try {
            switch (type) {

                case 1:
                    switch (data[0]) {
                        case 105:
                            response = new HelloResponse(data);
                            break;

                        default:
                            break;
                    }
                    break;

                case 2:
                    switch (data[0]) {
                        case 97:
                            response = new AlarmResponse(data);
                            break;

                        case 99:
                            response = new ParamsResponse(data);
                            break;

                        case 100:
                            response = new SequenceReply(data);
                            break;

                        case 101:
                            response = new SequenceAck(data);
                            break;

                        case 115:
                            response = new StatusResponse(data);
                            break;
                    }
                    break;

                case 3:
                    switch (data[0]) {
                        case 99:
                            response = new StatusFrame(data);
                            break;

                        case 100:
                            response = new SequenceNotice(data);
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) { }

        // Returns null for an unknown group, an unmatched first byte, empty data, or any
        // constructor exception such as a marker mismatch.
        return response;
    }
}
