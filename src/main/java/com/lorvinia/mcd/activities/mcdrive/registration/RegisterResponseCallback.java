/*
 * Handles the reply to the email registration from AcceptLegalActivity. A success status opens
 * AfterRegisterActivity with the username; any other status shows the server's errors in a dialog
 * that then closes the activity.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import app.network.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

class RegisterResponseCallback implements Callback<JSONObject> {
    final AcceptLegalActivity activity;
    
    RegisterResponseCallback(AcceptLegalActivity activity) {
        this.activity = activity;
    }

    @Override
    public <T extends JSONObject> void onResult(T result) {
        try {
        	
            String status = result.getString("status");
            // data is read before the status check, so a reply without a data object ends in the
            // empty JSONException catch and shows nothing.
            JSONObject data  =  result.getJSONObject("data");
            
            if(!status.equals("success") && !status.equals("200")) {
            	 
            	showErrors(data);
            	
            } else{
            	 try{
            		   
                 	
            		 HashMap<String, String> extras = new HashMap<String, String>();
            		 extras.put("username", activity.username);
                     
            		
            		activity.globalData.launchActivityWithExtras(activity, AfterRegisterActivity.class, extras);
                 	
                 }catch(Exception e)
                 { 	
                     showErrors(data);
                 }
            }
        } catch (JSONException e) {
        }
    }

    // Mostra gli errori di registrazione restituiti dal server
    private void showErrors(JSONObject data) {
    	// Matches on the errors object's JSON text, so a key or value containing email or username
    	// counts. Example: errors naming both give two lines; errors naming neither give an empty
    	// message, and the dialog still appears.
    	String msgError ="";
    	try{
    	
    		String errors = data.getJSONObject("errors").toString();
    		
    		if(errors.indexOf("email") != -1)
    				msgError+="Email è già stato usato.\n";
    		
    		if(errors.indexOf("username") != -1)
    				msgError+="Username è già stato usato.";
    				
    		activity.globalData.showAlertDialog(activity, "Registrazione", msgError, new FinishCallback(this));
    		
    	}
    	catch( Exception e)
    	{ 	}
    }
}
