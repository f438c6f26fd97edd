/*
 * Carries one chat message as plain strings: text, image, notify and an attachment kept as raw
 * JSON text. getAttachmentBean parses that text on each call into a new AttachmentBean whose
 * DataBean holds the attachment's details. Nothing is cached, so a later setAttachment shows up on
 * the next call. The nested beans can also be filled by hand through their setters, and that is
 * the only way the link, action, target and chat id fields get values.
 */
package com.ez08.module.chat.bean;

import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

public class EzMsg {

    private String text;
    /**
     * Raw JSON text of the attachment; getAttachmentBean expects it to be an object with a "mime"
     * string and a "data" object.
     */
    private String attachment;
    private String image;
    private String notify;//通知

    /**
     * Pairs the attachment's mime string with its details in a DataBean; getAttachmentBean builds
     * a fresh one per call.
     */
    public static class AttachmentBean {
        private String mime;
        private DataBean data;
        /**
         * Holds the fields of every attachment kind in one bean; any field a given attachment does
         * not carry stays null.
         */
        public static class DataBean {
            private String type;
            private String url;
            private String lat;
            private String lng;
            private String uid;
            private String dur;
            private String address;

            /**
             * getAttachmentBean never reads these five fields, so they stay null on the beans it
             * builds.
             */
            private String link;
            private String action_text;
            private String action_button;
            private String target;
            private String chatid;

            public String getLink() {
                return link;
            }

            public String getAction_text() {
                return action_text;
            }

            public String getAction_button() {
                return action_button;
            }

            public String getTarget() {
                return target;
            }

            public void setLink(String link) {
                this.link = link;

            }

            public void setAction_text(String action_text) {
                this.action_text = action_text;
            }

            public void setAction_button(String action_button) {
                this.action_button = action_button;
            }

            public void setTarget(String target) {
                this.target = target;
            }
            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getLng() {
                return lng;
            }

            public void setLng(String lng) {
                this.lng = lng;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getDur() {
                return dur;
            }

            public void setDur(String dur) {
                this.dur = dur;
            }

            public String getChatid() {
                return chatid;
            }

            public void setChatid(String chatid) {
                this.chatid = chatid;
            }
        }

        public String getMime() {
            return mime;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }
    }

    public String getAttachment() {
        return attachment;
    }

    /**
     * Builds the beans from the attachment text: the top object gives mime, and its "data" object
     * gives url, address, uid, dur, lat and lng, each copied as it is.
     */
    public AttachmentBean getAttachmentBean() {
        AttachmentBean ab = new AttachmentBean();
        MapItem json_result = EzParseJson2Map.parseJsonFromObject(attachment);
        ab.setMime((String) json_result.getMap().get("mime"));
        AttachmentBean.DataBean db = new AttachmentBean.DataBean();
        // The "data" entry is cast to MapItem and used right away, so the parsed attachment must
        // hold it as a nested object.
        MapItem json_data = (MapItem) json_result.getMap().get("data");
        // Each value is cast to String, so the parser must have produced strings for these keys,
        // not numbers or nested items.
        db.setUrl((String) json_data.getMap().get("url"));
        db.setAddress((String) json_data.getMap().get("address"));
        db.setUid((String) json_data.getMap().get("uid"));
        db.setDur((String) json_data.getMap().get("dur"));
        db.setLat((String) json_data.getMap().get("lat"));
        db.setLng((String) json_data.getMap().get("lng"));
        ab.setData(db);
        return ab;
    }

    public String getImage() {
        return image;
    }

    public String getNotify() {
        return notify;
    }

    public String getText() {
        return text;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public void setText(String text) {
        this.text = text;
    }
}
