/*
 * Builds tracking requests whose parameters are derived from a listing or detail response. The
 * constructor seeds a UUID parameter from getOrientation. Each builder then either keeps that set
 * or replaces it with the parsed pgmob string, and finally overwrites a fixed group of keys, so
 * the order of the steps matters because later setParam calls win.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;

public class ShinystatRequest extends Request implements Serializable {
	private static final long serialVersionUID = 7531692480770387528L;
	
	public static final String FL_LINGUA = "FL_LINGUA";
	
	public static final String NR = "NR";
	public static final String QTA = "QTA";
	
	public static final String USER = "USER";
	
	public static final String LISTING = "LISTING";
	public static final String ACTION = "ACTION";
	public static final String TR = "TR";
	public static final String PAG = "PAG";
	public static final String COSA = "COSA";
	public static final String TIPO_RIC = "TIPO_RIC";

	public static enum Orientation {
		 PORT,
		 LAND
	};

	public static enum ListingType {
		LISTING_Q,
		LISTING_B,
		LISTING_S,
		LISTING_U,
		CUSTOMER_SITE
	};

	public static enum DetailType {
		DETAIL_F,
		DETAIL_C,
		DETAIL_B,
		SEDEGC
	};

	/**
	 * Subclasses that override getOrientation change the UUID value; here it is "PORT".
	 */
	public ShinystatRequest() {
		super();
		this.setParam("UUID", getOrientation().name());
	}

	/** 
	 * getOrientation 
	 * @return the orientation
	 */
	public Orientation getOrientation() {
		return Orientation.PORT;
	}
		
	/** 
	 * building method!
	 */
	public static Request buildListingRequest(ListingResponse response, String action) {
		Request request = new ShinystatRequest();
		Request listingRequest = response.getRequest();
		
		if(Utils.isNotEmpty(response.getPgmob())) {
			// When pgmob is present it replaces the whole parameter set, UUID included, so the
			// UUID parameter appears only when pgmob is empty. The "&amp;" separator matches the
			// escaped form pgmob is carried in.
			request.setParams(Parameters.fromString(response.getPgmob(), false, "&amp;"));
		}

		// Runs after the pgmob replacement, so a QTA entry taken from it is sent as NR.
		request.renameParam(QTA, NR);

		request.setParam(LISTING, "1");
		request.setParam(ACTION, action);
		// Passes "NO" as getParam's default for filtername.
		request.setParam(TR, listingRequest.getParam("filtername", "NO"));
		request.setParam(PAG, ListingType.LISTING_Q.name());
		request.setParam(COSA, listingRequest.getParam("what"));
		String descVcc = listingRequest.getParam("descVcc");
		// A descVcc value switches PAG to LISTING_B and COSA to that value, overwriting the
		// defaults just set.
		if(Utils.isNotEmpty(descVcc)) {
			request.setParam(PAG, ListingType.LISTING_B.name());
			request.setParam(COSA, descVcc);
		}
		
		// These checks run last, so they override COSA from both what and descVcc; a listing for
		// "searchdeals" reports GLAMOO whatever was searched.
		if("searcharoundme".equals(listingRequest.getAction()))
			request.setParam(COSA, "INTORNO_A_ME");
		if("searchdeals".equals(listingRequest.getAction()))
			request.setParam(COSA, "GLAMOO");

		return request;
	}

	/** 
	 * building method!
	 */
	public static Request buildDetailRequest(Response response, String action) {
		FullResult detail = response.getDetail();
		DetailType type = DetailType.DETAIL_F;

		// Only insertionist details consult the action: DETAILPG maps to DETAIL_C, DETAILPB to
		// DETAIL_B, and every other case stays DETAIL_F.
		if(detail.isInsertionist()) {
			String detailAction = response.getAction();
			if(Request.DETAILPG.equals(detailAction))
				type = DetailType.DETAIL_C;
			else if(Request.DETAILPB.equals(detailAction))
				type = DetailType.DETAIL_B;
		}

		return buildDetailRequest(response, type.name(), action);
	}

	/** 
	 * building method!
	 */
	public static Request buildDetailRequest(Response response, String pag, String action) {
		Request request = new ShinystatRequest();
		
		if(Utils.isNotEmpty(response.getPgmob())) {
			request.setParams(Parameters.fromString(response.getPgmob(), false, "&amp;"));
		}
		
		request.setParam(PAG, pag);
		// USER is the detail's user value prefixed with "mweb-"; LISTING is "0" here, against "1"
		// from buildListingRequest.
		request.setParam(USER, "mweb-"+response.getDetail().getUserDetail());
		request.setParam(LISTING, "0");
		request.setParam(ACTION, action);

		return request;
	}
}
