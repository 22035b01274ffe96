/*
 * Declares the game server's HTTP endpoints for Retrofit, which builds the implementation from
 * these annotations. Each method is a POST to the site root, and the api value in the query string
 * selects the operation. Callers fill a HashMap of parameters, which Retrofit's converter writes
 * as the request body. They get back a Call that sends nothing until execute() or enqueue() is
 * called, and a Call runs only once, so a retry needs clone(). Replies come back as Gson trees
 * rather than typed models, so whoever reads them must check field names and types.
 */
package com.selvinex.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.HashMap;

/**
 * Top Race Manager API
 */
public interface ApiService {

	/**
	 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
	 * drops any path the base URL carries. The api name getStaff is also the name GetStaffTask
	 * passes to ApiRequests, with authToken and, only when its team id is nonzero, teamId as a
	 * decimal string.
	 */
	@POST ( "/?controller=api&task=execApi&api=getStaff" )
	Call< JsonObject > getStaff( @Body HashMap< String, Object > params );
	
	/**
	 * GetStaffInfoTask sends this api name too, and adds staffId only when it is nonzero, so a
	 * zero id sends authToken alone.
	 */
	@POST ( "/?controller=api&task=execApi&api=getStaffInfo" )
	Call< JsonObject > getStaffInfo( @Body HashMap< String, Object > params );

	/**
	 * GetStandingsTask uses this api name with authToken and the language code of Core.locale.
	 */
	@POST ( "/?controller=api&task=execApi&api=getStandings" )
	Call< JsonObject > getStandings( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=getStandingsChart" )
	Call< JsonObject > getStandingsChart( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=getTeamInfo" )
	Call< JsonObject > getTeamInfo( @Body HashMap< String, Object > params );

	/**
	 * This and getFacebookStandings are the only endpoints declared with JsonArray as the response type.
	 * All others use JsonObject, so callers cannot assume one response shape.
	 */
	@POST ( "/?controller=api&task=execApi&api=getWorldStandings" )
	Call< JsonArray > getWorldStandings( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=inviteFriends" )
	Call< JsonObject > inviteFriends( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=launchPractiseLap" )
	Call< JsonObject > launchPractiseLap( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=launchQualifyLap" )
	Call< JsonObject > launchQualifyLap( @Body HashMap< String, Object > params );

	/**
	 * No method here declares headers, so any credential travels only inside the body map; the
	 * task classes put an authToken entry there.
	 */
	@POST ( "/?controller=api&task=execApi&api=loginUser" )
	Call< JsonObject > loginUser( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=postAffiliateAnswer" )
	Call< JsonObject > postAffiliateAnswer( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=postAffiliateRequest" )
	Call< JsonObject > postAffiliateRequest( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=postAuctionBid" )
	Call< JsonObject > postAuctionBid( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=postAuctionBuyNow" )
	Call< JsonObject > postAuctionBuyNow( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=postInvestment" )
	Call< JsonObject > postInvestment( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=processIAP" )
	Call< JsonObject > processIAP( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=resetPassword" )
	Call< JsonObject > resetPassword( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=setAuctionFavorited" )
	Call< JsonObject > setAuctionFavorited( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=setRaceSetup" )
	Call< JsonObject > setRaceSetup( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=signContract" )
	Call< JsonObject > signContract( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=signupUser" )
	Call< JsonObject > signupUser( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=updateFacebookFriends" )
	Call< JsonObject > updateFacebookFriends( @Body HashMap< String, Object > params );

	@POST ( "/?controller=api&task=execApi&api=updateLastActivity" )
	Call< JsonObject > updateLastActivity( @Body HashMap< String, Object > params );
	
	@POST ( "/?controller=api&task=execApi&api=getDailyTicket" )
	Call< JsonObject > getDailyTicket( @Body HashMap< String, Object > params );
	
	/**
	 * BuyCarUpgradeTask sends this api name with authToken, componentType and level, the level
	 * written as text, so level 3 goes out as "3".
	 */
	@POST ( "/?controller=api&task=execApi&api=buyCarUpgrade" )
	Call< JsonObject > buyCarUpgrade( @Body HashMap< String, Object > params );
	
	@POST ( "/?controller=api&task=execApi&api=buyHqUpgrade" )
	Call< JsonObject > buyHqUpgrade( @Body HashMap< String, Object > params );
	
	@POST ( "/?controller=api&task=execApi&api=buyPractiseLaps" )
	Call< JsonObject > buyPractiseLaps( @Body HashMap< String, Object > params );
	
	@POST ( "/?controller=api&task=execApi&api=postCarColors" )
	Call< JsonObject > postCarColors( @Body HashMap< String, Object > params );
	
	@POST ( "/?controller=api&task=execApi&api=forgotPassword" )
	Call< JsonObject > forgotPassword( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getAuctionDetails" )
	Call<JsonObject> getAuctionDetails( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getAuctions" )
	Call<JsonObject> getAuctions( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getBasicData" )
	Call<JsonObject> getBasicData( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getCalendar" )
	Call<JsonObject> getCalendar( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getCarUpgrades" )
	Call<JsonObject> getCarUpgrades( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getContractInfo" )
	Call<JsonObject> getContractInfo( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getCreditModes" )
	Call<JsonObject> getCreditModes( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getDriverInfo" )
	Call<JsonObject> getDriverInfo( @Body HashMap< String, Object > params );
	
	/**
	 * Declared with JsonArray, the same as getWorldStandings.
	 */
	@POST( "/?controller=api&task=execApi&api=getFacebookStandings" )
	Call<JsonArray> getFacebookStandings( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getFinances" )
	Call<JsonObject> getFinances( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getHqInfo" )
	Call<JsonObject> getHqInfo( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getHqUpgrades" )
	Call<JsonObject> getHqUpgrades( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getInvestments" )
	Call<JsonObject> getInvestments( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getNews" )
	Call<JsonObject> getNews( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getPractiseSession" )
	Call<JsonObject> getPractiseSession( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getPractiseTracks" )
	Call<JsonObject> getPractiseTracks( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getPrizes" )
	Call<JsonObject> getPrizes( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getRaceGrid" )
	Call<JsonObject> getRaceGrid( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getRaceInfo" )
	Call<JsonObject> getRaceInfo( @Body HashMap< String, Object > params );
	
	@POST( "/?controller=api&task=execApi&api=getRaceLive" )
	Call<JsonObject> getRaceLive( @Body HashMap< String, Object > params );
	
	/**
	 * GetRaceQualifyTask sends this api name with authToken, raceId as a string and the language
	 * code. Its parsing expects a payload object that holds a standings array.
	 */
	@POST( "/?controller=api&task=execApi&api=getRaceQualify" )
	Call<JsonObject> getRaceQualify( @Body HashMap< String, Object > params );
	
}
