/*
 * Rebuilds images from a stream of packets. A head packet (first byte 0x73) claims one of three
 * slots and stores a tag taken from byte 6. Body packets (0x74) with that tag and the expected
 * sequence number at byte 3 are appended to the slot's 50 KiB buffer, and the packet whose end
 * flag is set completes the slot. process returns true at that point, and decode then turns the
 * first complete slot into a Bitmap and frees the slot. All public methods hold the instance lock
 * while they touch the slots.
 */
package com.renvanor.dab;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SlideShows
{
    private static class ImageData
    {
        int status;
        byte index;
        byte tag;
        int offset;
        byte[] buffer;

        public ImageData()  {
            reset();
            buffer = new byte[50*1024];
        }

        void reset() {
            status = STATUS_READY;
            index = 0;
            tag = 0;
            offset = 0;
        }

        Bitmap decode() {
            return BitmapFactory.decodeByteArray(buffer, 0, offset);
        }

        /**
         * A new head for this slot throws away any image that was still arriving.
         */
        void processHead(byte tag) {
            if (status == STATUS_RECEIVE)
                reset();

            this.index = 0;
            this.tag = tag;
            this.offset = 0;
            this.status = STATUS_RECEIVE;
        }

        /**
         * Returns 0 when the packet belongs to another slot (too short, other tag, or out of
         * order), -1 when a chunk is taken but more follow, and 1 on the final chunk.
         */
        int processBody(byte[] payload) {
            if(payload.length < 9 || tag != tag(payload) || index != index(payload)) {
                return 0;
            }

            int offset = length(payload);

            // Example: with 51,000 bytes already stored and a 300-byte chunk, 51,300 > 51,200, so
            // the slot is reset and the partial image is dropped.
            if(this.offset + offset > buffer.length || 9 + offset > payload.length) {
                reset();
            } else {
                System.arraycopy(payload, 9, buffer, this.offset, offset);
                this.offset += offset;
                // Both counters are bytes, so the expected index wraps after 127 in the same way
                // as the index byte in the packet.
                index++;
            }

            if(!isEnd(payload))
                return -1;

            status = STATUS_COMPLETE;
            System.out.println("slide show: " + this.offset);
            return 1;
        }

    }

    static final int STATUS_READY    = 0;
    static final int STATUS_RECEIVE  = 1;
    static final int STATUS_COMPLETE = 2;

    private boolean reset;
    private ImageData[] images;

    public SlideShows() {
        images = new ImageData[3];
        for (int i = 0; i < images.length; i ++)
            images[i] = new ImageData();
    }

    public synchronized void release() {

    }


    public synchronized void reset() {
        reset = true;
    }

    public synchronized Bitmap decode() {
        for (ImageData image : images) {
            if(STATUS_COMPLETE != image.status) {
                continue;
            }

            try {
                // Whether decoding succeeds or throws, finally frees the slot, so a completed
                // image is handed out at most once.
                return image.decode();
            } catch(Exception ex){
            } finally {
                image.reset();
            }
        }

        return null;
    }

    public synchronized boolean process(byte[] payload) {
        // A reset only sets a flag; the next process call clears every slot and drops that
        // payload.
        if (reset){
            reset = false;
            for (ImageData image : images) {
                image.status = STATUS_READY;
                image.reset();
            }
            return false;
        }

        if (payload == null || payload.length == 0)
            return false;

        if(isHead(payload)) {
            // The tag is read from byte 6, so a head needs at least seven bytes.
            if (payload.length < 7)
                return false;
            // When no slot is free, slot 0 is reused and whatever it held is lost.
            ImageData it = images[0];
            for (ImageData image : images) {
                if (image.status == STATUS_READY){
                    it = image;
                    break;
                }
            }

            it.processHead(tag(payload));
            return false;
        }

        if(isBody(payload)) {
            for (ImageData image : images) {
                if (image.status != STATUS_RECEIVE)
                    continue;

                int status = image.processBody(payload);
                if (0 != status)
                    return 1 == status;
            }
        }

        return false;
    }

    static boolean isHead(final byte[] payload) {
        return 0x73 == (0xff & payload[0]);
    }

    static byte index(final byte[] payload) {
        return payload[3];
    }

    static byte tag(final byte[] payload) {
        return payload[6];
    }

    static boolean isBody(final byte[] payload) {
        return 0x74 == (0xff & payload[0]);
    }

    static boolean isEnd(final byte[] payload) {
        return 0 != (0x80 & payload[2]);
    }

    // payload length
    static int length(final byte[] payload) {
        // The chunk length has 13 bits: the low five bits of byte 7 and all of byte 8. For bytes
        // 0x21 and 0x10 that gives (0x01 << 8) | 0x10 = 272.
        byte h = payload[7];
        byte l = payload[8];
        return ((h & 0x1f) << 8) | (l & 0xff);
    }

}
