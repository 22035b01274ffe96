package com.selvinex.api;

import com.google.b.i;

import f.b.o;

import java.util.HashMap;

/**
 * Top Race Manager API
 */
public interface ApiService {

	/**
	 * Every endpoint shares this path and differs only in the api value, which equals the method
	 * name. The api2 tasks pass the same name to ApiRequests.sendRequest, so renaming only one
	 * side breaks the pairing. GetStaffTask sends authToken and, when nonzero, teamId.
	 */
	@o ( a = "/?controller=api&task=execApi&api=getStaff" )
	f.b_2< com.google.b.o > getStaff( @f.b.a_2 HashMap< String, Object > params );
	
	/**
	 * GetStaffInfoTask calls this with authToken and, when nonzero, staffId. Numbers are converted
	 * to strings before they go into the map.
	 */
	@o ( a = "/?controller=api&task=execApi&api=getStaffInfo" )
	f.b_2< com.google.b.o > getStaffInfo( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=getStandings" )
	f.b_2< com.google.b.o > getStandings( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=getStandingsChart" )
	f.b_2< com.google.b.o > getStandingsChart( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=getTeamInfo" )
	f.b_2< com.google.b.o > getTeamInfo( @f.b.a_2 HashMap< String, Object > params );

	/**
	 * This and getFacebookStandings are the only endpoints declared with i as the response type.
	 * All others use com.google.b.o, so callers cannot assume one response shape.
	 */
	@o ( a = "/?controller=api&task=execApi&api=getWorldStandings" )
	f.b_2< i > getWorldStandings( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=inviteFriends" )
	f.b_2< com.google.b.o > inviteFriends( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=launchPractiseLap" )
	f.b_2< com.google.b.o > launchPractiseLap( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=launchQualifyLap" )
	f.b_2< com.google.b.o > launchQualifyLap( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=loginUser" )
	f.b_2< com.google.b.o > loginUser( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=postAffiliateAnswer" )
	f.b_2< com.google.b.o > postAffiliateAnswer( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=postAffiliateRequest" )
	f.b_2< com.google.b.o > postAffiliateRequest( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=postAuctionBid" )
	f.b_2< com.google.b.o > postAuctionBid( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=postAuctionBuyNow" )
	f.b_2< com.google.b.o > postAuctionBuyNow( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=postInvestment" )
	f.b_2< com.google.b.o > postInvestment( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=processIAP" )
	f.b_2< com.google.b.o > processIAP( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=resetPassword" )
	f.b_2< com.google.b.o > resetPassword( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=setAuctionFavorited" )
	f.b_2< com.google.b.o > setAuctionFavorited( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=setRaceSetup" )
	f.b_2< com.google.b.o > setRaceSetup( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=signContract" )
	f.b_2< com.google.b.o > signContract( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=signupUser" )
	f.b_2< com.google.b.o > signupUser( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=updateFacebookFriends" )
	f.b_2< com.google.b.o > updateFacebookFriends( @f.b.a_2 HashMap< String, Object > params );

	@o ( a = "/?controller=api&task=execApi&api=updateLastActivity" )
	f.b_2< com.google.b.o > updateLastActivity( @f.b.a_2 HashMap< String, Object > params );
	
	/**
	 * The declarations from here on are not alphabetical like those above. Declaration order has
	 * no effect on the interface, so new entries can go anywhere.
	 */
	@o ( a = "/?controller=api&task=execApi&api=getDailyTicket" )
	f.b_2< com.google.b.o > getDailyTicket( @f.b.a_2 HashMap< String, Object > params );
	
	/**
	 * BuyCarUpgradeTask calls this with authToken, componentType and level, with level sent as a
	 * string.
	 */
	@o ( a = "/?controller=api&task=execApi&api=buyCarUpgrade" )
	f.b_2< com.google.b.o > buyCarUpgrade( @f.b.a_2 HashMap< String, Object > params );
	
	@o ( a = "/?controller=api&task=execApi&api=buyHqUpgrade" )
	f.b_2< com.google.b.o > buyHqUpgrade( @f.b.a_2 HashMap< String, Object > params );
	
	@o ( a = "/?controller=api&task=execApi&api=buyPractiseLaps" )
	f.b_2< com.google.b.o > buyPractiseLaps( @f.b.a_2 HashMap< String, Object > params );
	
	@o ( a = "/?controller=api&task=execApi&api=postCarColors" )
	f.b_2< com.google.b.o > postCarColors( @f.b.a_2 HashMap< String, Object > params );
	
	@o ( a = "/?controller=api&task=execApi&api=forgotPassword" )
	f.b_2< com.google.b.o > forgotPassword( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getAuctionDetails" )
	f.b_2<com.google.b.o> getAuctionDetails( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getAuctions" )
	f.b_2<com.google.b.o> getAuctions( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getBasicData" )
	f.b_2<com.google.b.o> getBasicData( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getCalendar" )
	f.b_2<com.google.b.o> getCalendar( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getCarUpgrades" )
	f.b_2<com.google.b.o> getCarUpgrades( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getContractInfo" )
	f.b_2<com.google.b.o> getContractInfo( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getCreditModes" )
	f.b_2<com.google.b.o> getCreditModes( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getDriverInfo" )
	f.b_2<com.google.b.o> getDriverInfo( @f.b.a_2 HashMap< String, Object > params );
	
	/**
	 * Declared with i, the same as getWorldStandings.
	 */
	@o( a = "/?controller=api&task=execApi&api=getFacebookStandings" )
	f.b_2<i> getFacebookStandings( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getFinances" )
	f.b_2<com.google.b.o> getFinances( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getHqInfo" )
	f.b_2<com.google.b.o> getHqInfo( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getHqUpgrades" )
	f.b_2<com.google.b.o> getHqUpgrades( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getInvestments" )
	f.b_2<com.google.b.o> getInvestments( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getNews" )
	f.b_2<com.google.b.o> getNews( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getPractiseSession" )
	f.b_2<com.google.b.o> getPractiseSession( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getPractiseTracks" )
	f.b_2<com.google.b.o> getPractiseTracks( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getPrizes" )
	f.b_2<com.google.b.o> getPrizes( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getRaceGrid" )
	f.b_2<com.google.b.o> getRaceGrid( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getRaceInfo" )
	f.b_2<com.google.b.o> getRaceInfo( @f.b.a_2 HashMap< String, Object > params );
	
	@o( a = "/?controller=api&task=execApi&api=getRaceLive" )
	f.b_2<com.google.b.o> getRaceLive( @f.b.a_2 HashMap< String, Object > params );
	
	/**
	 * GetRaceQualifyTask uses this api value and reads "result" and "payload" from the response
	 * map.
	 */
	@o( a = "/?controller=api&task=execApi&api=getRaceQualify" )
	f.b_2<com.google.b.o> getRaceQualify( @f.b.a_2 HashMap< String, Object > params );
	
}
