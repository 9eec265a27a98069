/*
 * Holds per-tenant feature switches for the reader, read from a nested map. Its top level is keyed
 * by the lowercased tenant name, and its second level maps each feature name to a map with an
 * enabled entry. setValues resolves each feature through hashMapper and getEntryValue and caches
 * it as a boolean, which the getters return. Access is either through getInstance, a lazily
 * created static instance, or through the public constructor. That constructor also loads the
 * login type from shared preferences into a static field that isLoginTypeListed and
 * containsLoginType compare against.
 */
package com.telraria.magicbox.reader.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TenantReaderManager {

/**
 * Java defaults these to false; setValues assigns the feature flags it parses.
 */
private  boolean isTextToSpeechVisible,isDrawingToolVisible,isDefineVisible,
        isGoogleVisible,isWikipediaVisible,isThumbnailVisible,isAudioRecordingVisible,isReaderPageLoaderVisible,
        isPageLevelAudioRecordingVisible,isReaderOnTapNoteVisible,isReaderCreateNoteVisible,
        isReaderCreateHighlightVisible,isReaderReadSpeakerVisible,isReaderSearchVisible,
        isReaderSmilManualPageTurnVisible,isReaderVoiceSearchEnable,isToggleButtonEnable,isPollViewVisible;
public  boolean isNotificationsVisible;

    public Map<String, Object> readerValues=null;
    public  Activity mActivity;
    public Map<String, Object> JsonReader=null;
    /**
     * getInstance fills this lazily; the public constructor does not touch it, so objects made
     * with new are separate from the instance getInstance returns.
     */
    public static TenantReaderManager TenantReaderManager;
    public static SharedPreferences sharedPreference;
    /**
     * Written by the public constructor from the type entry of the auto-login preferences; it is
     * null when no type was saved, and stays null if only getInstance was ever used.
     */
    public static String LoginType;


    /**
     * Used by getInstance; leaves mActivity, JsonReader and the static preference fields unset.
     */
    private TenantReaderManager() {

    }
    public TenantReaderManager(Activity activity, Map<String, Object> fileMapper){

         mActivity =activity;
         JsonReader =fileMapper;
        // The preference file name comes from a string resource, and MODE_PRIVATE limits the file
        // to this app.
        sharedPreference=mActivity.getSharedPreferences(mActivity.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        LoginType = sharedPreference.getString("type",null);

    }

    /**
     * Creates the instance on the first call and returns that same one afterward.
     */
    public static TenantReaderManager getInstance(){

        if(TenantReaderManager == null){
            TenantReaderManager = new TenantReaderManager();

        }
        return TenantReaderManager;
    }


    public void setValues(Map<String, Object> fileMapper){
        try
        {
            JsonReader = fileMapper;

                hashMapper(fileMapper,"textToSpeech");
                 // Boolean.parseBoolean is true only for the text true in any case, so a missing
                 // tenant or feature, whose lookup yields false or null, leaves the flag false.
                 // Example: {schoola={textToSpeech={enabled=true}}} with tenant name SchoolA makes
                 // isTextToSpeechVisible true.
                 isTextToSpeechVisible = Boolean.parseBoolean(hashMapper(fileMapper, "textToSpeech"));
                 isDrawingToolVisible = Boolean.parseBoolean(hashMapper(fileMapper,"Drawing"));
                 isDefineVisible = Boolean.parseBoolean(hashMapper(fileMapper, "Define"));
                 isGoogleVisible = Boolean.parseBoolean(hashMapper(fileMapper,"Google"));
                 isWikipediaVisible = Boolean.parseBoolean(hashMapper(fileMapper,"Wikipedia"));
                 isThumbnailVisible = Boolean.parseBoolean(hashMapper(fileMapper,"Thumbnail"));
                 isAudioRecordingVisible= Boolean.parseBoolean(hashMapper(fileMapper,"AudioRecording"));
                 isReaderPageLoaderVisible= Boolean.parseBoolean(hashMapper(fileMapper,"ReaderPageLoader"));
                 isPageLevelAudioRecordingVisible = Boolean.parseBoolean(hashMapper(fileMapper,"PageLevelAudioRecording"));
                 isReaderOnTapNoteVisible = Boolean.parseBoolean(hashMapper(fileMapper,"OnTapNote"));
                 isReaderCreateNoteVisible = Boolean.parseBoolean(hashMapper(fileMapper,"createNote"));
                 isReaderCreateHighlightVisible = Boolean.parseBoolean(hashMapper(fileMapper,"createHighlight"));
                 isReaderReadSpeakerVisible = Boolean.parseBoolean(hashMapper(fileMapper,"ReadSpeaker"));
                 isReaderSearchVisible = Boolean.parseBoolean(hashMapper(fileMapper,"Search"));
                 isReaderSmilManualPageTurnVisible = Boolean.parseBoolean(hashMapper(fileMapper,"SmilManualPageTurn"));
                 isReaderVoiceSearchEnable = Boolean.parseBoolean(hashMapper(fileMapper,"ReaderVoiceSearchEnable"));
                isToggleButtonEnable = Boolean.parseBoolean(hashMapper(fileMapper,"ToggleButtonEnable"));

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the current tenant's map by the lowercased tenant name from PersistenceManager,
     * scans it for the feature key, and returns that feature's enabled value via getEntryValue,
     * which is null if the feature map has no enabled entry. Any failure, such as no map for the
     * tenant or a value that is not a HashMap, is caught and the default string false is returned.
     */
    public static String hashMapper(Map<String, Object> fileMapper,String val) throws ParseException
    {
        String status ="false";
        try{

            HashMap<String, Object> valueReader = (HashMap<String, Object>) fileMapper.get(PersistenceManager.getTenantDetails("tenantName").toLowerCase());
            Iterator iter = valueReader.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mEntry = (Map.Entry) iter.next();
                if(mEntry.getKey().equals(val)){
                   status = getEntryValue((HashMap<String, Object>) mEntry.getValue(), "enabled");
                   return status;
                }
             }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return status;
    }
    /**
     * One pass over one map. Returns the value's toString, e.g. {enabled=true}
     * gives "true". Returns null if the key is absent or its value is null.
     */
    public static String getEntryValue(Map<String, Object> map, String type) {
        String status=null;
        try {
            // The cast requires a HashMap; another Map type throws, the exception is caught, and
            // null is returned. The scan keeps going after a match.
            HashMap<String, Object> recursive = (HashMap<String, Object>) map;
            Iterator iter = recursive.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mEntry = (Map.Entry) iter.next();
                if (mEntry.getKey().equals(type)) {
                    status = mEntry.getValue().toString();
                    System.out.println("isEnabled"+status);
                }

            }
        }catch (Exception e){
            e.printStackTrace();

        }
        return status;
    }
    
    /**
     * Returns true only when the entry under the key type is an ArrayList containing the saved
     * LoginType; a value of any other type, or no such key, gives false. Example: {allowed=[sso,
     * email]} with type allowed and LoginType email returns true.
     */
    public static boolean isLoginTypeListed(Map<String, Object> map, String type) {
        boolean returnvalue=false;
        try {
            HashMap<String, Object> recursive = (HashMap<String, Object>) map;
            Iterator iter = recursive.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mEntry = (Map.Entry) iter.next();
                    if (mEntry.getKey().equals(type)) {
                    	System.out.println(mEntry.getValue());
                    	if(mEntry.getValue() instanceof ArrayList ){
                    	 returnvalue=containsLoginType((ArrayList<String>)mEntry.getValue());  
                    }
                    }
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        return returnvalue;
    }
    
    
    /**
     * Compares the static LoginType with each element; a null LoginType throws on equals, which is
     * caught and gives false. The loop runs to the end, but once the result is true it stays true.
     */
    public static boolean containsLoginType(ArrayList<String> loginTypes) {
	  boolean returnvalue=false;
  	try {
  		for(int i=0;i<loginTypes.size();i++){
  			if(LoginType.equals(loginTypes.get(i))){
  				System.out.println("logintype is"+loginTypes.get(i));
  				returnvalue=true;
  				
  			  }
  		}
      }catch (Exception e){
          e.printStackTrace();

      }
      return returnvalue;
  }




    public boolean isTextToSpeechVisible() {
        return isTextToSpeechVisible;
    }

    public boolean isDrawingToolVisible() {
        return isDrawingToolVisible;
    }

    public boolean isDefineVisible() {
        return isDefineVisible;
    }

    public boolean isGoogleVisible() {
        return isGoogleVisible;
    }

    public boolean isWikipediaVisible() {
        return isWikipediaVisible;
    }

    /**
     * Returns true regardless of the parsed Thumbnail setting.
     */
    public boolean isThumbnailVisible() {
        return true;
    }
    public boolean isAudioRecordingVisible() {
        return isAudioRecordingVisible;
    }
    public boolean ReaderPageLoaderVisible() {
        return isReaderPageLoaderVisible;
    }
    public boolean isPageLevelAudioRecordingVisible() {
        return isPageLevelAudioRecordingVisible;
    }

    public boolean isReaderOnTapNoteVisible() {
        return isReaderOnTapNoteVisible;
    }

    public boolean isReaderCreateNoteVisible() {
        return isReaderCreateNoteVisible;
    }
    public boolean isReaderCreateHighlightVisible() {
        return isReaderCreateHighlightVisible;
    }

    public boolean isReaderReadSpeakerVisible() {
        return isReaderReadSpeakerVisible;
    }

    public boolean isReaderSearchVisible() {
        return isReaderSearchVisible;
    }

    public boolean isReaderSmilManualPageTurnVisible() {
        return isReaderSmilManualPageTurnVisible;
    }

    /**
     * Returns true regardless of the parsed ReaderVoiceSearchEnable setting.
     */
    public boolean isReaderVoiceSearchEnable() {
        return true;
    }

    /**
     * Returns false regardless of the parsed ToggleButtonEnable setting.
     */
    public boolean isToggleButtonEnable() {
        return false;
    }
    
}
