/*
 * Holds one push message's fields and builds them from either a JSON string or a string map that
 * use the same keys. Both constructors copy six top-level values into this object and six more
 * into a new MessageExtras stored in n_extras, logging parse errors instead of throwing them. The
 * two sources differ on absent keys: the JSON path stores an empty string, while the map path
 * stores null.
 */
package com.velsania.wikibit.entity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are package-private, so code in the same package can read them without the getters.
 */
public class MessageFCM {
    String msg_id;
    String n_title;
    String n_content;
    String show_type;
    String rom_type;
    /**
     * Kept as a raw string; nothing here parses what it contains.
     */
    String _j_data_;
    /**
     * Null only when a constructor fails before its last step, for example on text that is not
     * valid JSON or on a null map.
     */
    MessageExtras n_extras;

    /**
     * If the text is not valid JSON, the JSONObject constructor throws, the catch prints the
     * trace, and every field stays null.
     */
    public MessageFCM(String jsonString) {
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            // optString returns an empty string for an absent key, so a payload without msg_id
            // gives msg_id "" rather than null.
            String msg_id = rootObject.optString("msg_id");
            String n_title = rootObject.optString("n_title");
            String n_content = rootObject.optString("n_content");
            String _j_data_ = rootObject.optString("_j_data_");
            String rom_type_ = rootObject.optString("rom_type");
            String show_type_ = rootObject.optString("show_type");
            // Read as "Code" with a capital C, unlike the other camel-case keys, so a payload that
            // sends "code" leaves this value empty.
            String code = rootObject.optString("Code");
            String countryCode = rootObject.optString("countryCode");
            String languageCode = rootObject.optString("languageCode");
            String type = rootObject.optString("type");
            String wikibit = rootObject.optString("wikibit");
            String largeIcon = rootObject.optString("largeIcon");

            setMsg_id(msg_id);
            set_j_data_(_j_data_);
            setN_content(n_content);
            setN_title(n_title);
            setRom_type(rom_type_);
            setShow_type(show_type_);

            // The extras are filled in before setN_extras runs, so n_extras is either null or
            // fully populated.
            MessageExtras messageExtras = new MessageExtras();
            messageExtras.setCode(code);
            messageExtras.setCountryCode(countryCode);
            messageExtras.setLanguageCode(languageCode);
            messageExtras.setType(type);
            messageExtras.setWikibit(wikibit);
            messageExtras.setLargeIcon(largeIcon);
            setN_extras(messageExtras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the JSON constructor for a string map. Map.get returns null for an absent key, so
     * missing values stay null here instead of becoming empty strings.
     */
    public MessageFCM(Map<String, String> data) {
        // A null map throws at the first get, and the broader catch below prints it and leaves all
        // fields null.
        try {
            String msg_id = data.get("msg_id");
            String n_title = data.get("n_title");
            String n_content = data.get("n_content");
            String _j_data_ = data.get("_j_data_");
            String rom_type_ = data.get("rom_type");
            String show_type_ = data.get("show_type");
            String code = data.get("Code");
            String countryCode = data.get("countryCode");
            String languageCode = data.get("languageCode");
            String type = data.get("type");
            String wikibit = data.get("wikibit");
            String largeIcon = data.get("largeIcon");

            setMsg_id(msg_id);
            set_j_data_(_j_data_);
            setN_content(n_content);
            setN_title(n_title);
            setRom_type(rom_type_);
            setShow_type(show_type_);

            MessageExtras messageExtras = new MessageExtras();
            messageExtras.setCode(code);
            messageExtras.setCountryCode(countryCode);
            messageExtras.setLanguageCode(languageCode);
            messageExtras.setType(type);
            messageExtras.setWikibit(wikibit);
            messageExtras.setLargeIcon(largeIcon);
            setN_extras(messageExtras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getN_title() {
        return n_title;
    }

    public void setN_title(String n_title) {
        this.n_title = n_title;
    }

    public String getN_content() {
        return n_content;
    }

    public void setN_content(String n_content) {
        this.n_content = n_content;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public String getRom_type() {
        return rom_type;
    }

    public void setRom_type(String rom_type) {
        this.rom_type = rom_type;
    }

    public String get_j_data_() {
        return _j_data_;
    }

    public void set_j_data_(String _j_data_) {
        this._j_data_ = _j_data_;
    }

    public MessageExtras getN_extras() {
        return n_extras;
    }

    public void setN_extras(MessageExtras n_extras) {
        this.n_extras = n_extras;
    }
}
