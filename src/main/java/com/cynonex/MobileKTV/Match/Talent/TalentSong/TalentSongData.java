/*
 * Song list data for the talent song screen: it adds a type id and type code that the page sets
 * once, and a search key that the view sets or clears and the model sends with each request.
 */
package com.cynonex.MobileKTV.Match.Talent.TalentSong;

import com.cynonex.MobileKTV.PickSong.CommonSongData;

public class TalentSongData extends CommonSongData {
    private String typeId = null;
    private String typeCode = null;
    
    private String searchKey = null;
    
    public void setTypeId(String typeId){
        this.typeId = typeId;
    }
    public String getTypeId(){
        return this.typeId;
    }
    public void setTypeCode(String typeCode){
        this.typeCode = typeCode;
    }
    public String getTypeCode(){
        return this.typeCode;
    }
    public void setSearchKey(String key){
        this.searchKey = key;
    }
    public String getSearchKey(){
        return this.searchKey;
    }
}
