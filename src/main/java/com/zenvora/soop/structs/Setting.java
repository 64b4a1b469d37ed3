/*
 * Holds user settings: switch_state packs on/off flags as the SWCH_ bits, alongside a pay_method
 * int and five string fields. decodeFromJSON and encodeToJSON convert those seven fields to and
 * from JSON under the same key names. Neither direction includes srchSetting, which always comes
 * from the constructor.
 */
package com.zenvora.soop.structs;

import com.zenvora.soop.activities.Other.SearchOptionActivity;

import org.json.JSONObject;

public class Setting {
	/**
	 * Bit masks for switch_state, tested with (switch_state & SWCH_PUSH) != 0. Example: 0x03 means
	 * the offline and push bits are set and the camera bit is clear.
	 */
	public final static int SWCH_OFFLINE = 0x01;
	public final static int SWCH_PUSH = 0x02;
	public final static int SWCH_CAMERA = 0x04;
	
    public SearchOptionActivity.SearchSetting srchSetting;

    public int switch_state;
    public int pay_method;
    public String manager;
	public String bank;
	public String account;
	public String pwd;
	public String palid;
	
	public Setting(){
        srchSetting = new SearchOptionActivity.SearchSetting();
        // Starts with only the push bit set.
        switch_state = SWCH_PUSH;
        // -1 means no pay method until one is decoded or set.
        pay_method = -1;
        manager = "";
        bank = "";
        account = "";
        pwd = "";
        palid = "";
	}
	
	/**
	 * Copies only switch_state. Every other field, srchSetting included, keeps the defaults set by
	 * this().
	 */
	public Setting(Setting setting){
		this();
		this.switch_state = setting.switch_state;
	}
	
	/**
	 * Each key is read in its own try, so a missing or mistyped key keeps the constructor default
	 * for that field only.
	 */
	public static Setting decodeFromJSON(JSONObject json){
		Setting setting = new Setting();
				
		try{
			setting.switch_state = json.getInt("switch_state");
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			setting.pay_method = json.getInt("pay_method");
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			setting.manager = json.getString("manager");
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			setting.bank = json.getString("bank");
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			setting.account = json.getString("account");
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			setting.pwd = json.getString("pwd");
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			setting.palid = json.getString("palid");
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return setting;
	}
	
	public JSONObject encodeToJSON(){
		JSONObject json = new JSONObject();
		try{
			json.put("switch_state", this.switch_state);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			json.put("pay_method", this.pay_method);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			json.put("manager", this.manager);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			json.put("bank", this.bank);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			json.put("account", this.account);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			json.put("pwd", this.pwd);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			json.put("palid", this.palid);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return json;
	}
}
