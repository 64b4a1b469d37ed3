/*
 * Holds a profit summary decoded from JSON: six integer counters, a list of Amount entries (month
 * and amount) and a list of Request entries (month, date and amount). decodeFromJSON reads each
 * counter in its own try, so a missing counter stays 0. It then fills the two lists from JSON
 * arrays of objects in array order.
 */
package com.zenvora.soop.structs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitHistory {
	public int total_point;
	public int current_point;
	public int soop_favourite;
	public int post_favourite;
	public int clicked_count;
	public int show_time;
	
    public static class Amount{
		public String month;
		public int amount;
		
		public Amount(){
			month = "";
			amount = 0;
		}
	}

	public static class Request{
		public String month;
		public String request_date;
		public int request_amount;
		
		public Request(){
			month = "";
			request_date = "";
			 request_amount = 0;
		}
	}
	
	public ArrayList<Amount> amount_list;
	public ArrayList<Request> paid_list;

	public ProfitHistory(){
		total_point = 0;
		current_point = 0;
		soop_favourite = 0;
		post_favourite = 0;
		clicked_count = 0;
		show_time = 0;
		
		amount_list = new ArrayList<Amount>();
		paid_list = new ArrayList<Request>();
	}
	
	public static ProfitHistory decodeFromJSON(JSONObject json){
		ProfitHistory history = new ProfitHistory();
		try{
			history.total_point = json.getInt("total_point");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			history.current_point = json.getInt("current_point");
		}catch(Exception e){
			e.printStackTrace();
        }
		
		try{
			history.soop_favourite = json.getInt("soop_favourite");
		}catch(Exception e){
			e.printStackTrace();
        }
		
		try{
			history.post_favourite = json.getInt("post_favourite");
		}catch(Exception e){
			e.printStackTrace();
        }
		
		try{
			history.clicked_count = json.getInt("clicked_count");
		}catch(Exception e){
			e.printStackTrace();
        }
		
		try{
			history.show_time = json.getInt("show_time");
		}catch(Exception e){
			e.printStackTrace();
        }
		// A missing array or a missing key in any entry throws JSONException and ends this loop.
		// Entries added before it are kept and later ones are skipped.
		Amount amount = null;
		try {
			JSONArray ja = json.getJSONArray("amount_list");
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject amJson = (JSONObject)ja.get(i);
				
				// All keys are read before the Amount is created, so a half-filled entry is never
				// added.
				String month = amJson.getString("month");
				int amount_count = amJson.getInt("amount");
				amount = new Amount();
				amount.amount = amount_count;
				amount.month = month;
				history.amount_list.add(amount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Decoded like amount_list. A failure here does not affect amount_list, which is already
		// filled.
		Request request = null;
		try {
			JSONArray ja = json.getJSONArray("paid_list");
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject amJson = (JSONObject)ja.get(i);
				
				String month = amJson.getString("month");
				String request_date = amJson.getString("request_date");
				int amount_count = amJson.getInt("request_amount");
				request = new Request();
				request.month = month;
				request.request_date = request_date;
				request.request_amount = amount_count;
				history.paid_list.add(request);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return history;
	}
	
}
