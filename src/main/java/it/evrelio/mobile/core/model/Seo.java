/*
 * Maps a "seo" XML element onto a Result subtype carrying a main article, lists of related
 * articles, searches and images, and lists of deals and results. Each element is optional in the
 * XML and stays null when absent. The add methods create their list on first use, so callers can
 * append without checking, but the getters can still return null.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="seo")
public class Seo extends Result implements Serializable {
	private static final long serialVersionUID = -1L;

	/**
	 * Optional, so a document without an article element leaves this null.
	 */
	@Element(required=false)
	private RichCard article;
	@ElementList(required = false)
	private ArrayList<RichCard> relatedArticles;
	public RichCard getArticle() {
		return article;
	}
	public void setArticle(RichCard article) {
		this.article = article;
	}
	@ElementList(required = false)
	private ArrayList<RichCard> relatedSearches;
	/**
	 * deals and results hold FullResult entries, unlike the three RichCard lists.
	 */
	@ElementList(required = false)
	private ArrayList<FullResult> deals;
	@ElementList(required = false)
	private ArrayList<RichCard> relatedImages;

	public ArrayList<RichCard> getRelatedArticles() {
		return relatedArticles;
	}
	public void setRelatedArticles(ArrayList<RichCard> relatedArticles) {
		this.relatedArticles = relatedArticles;
	}
	/**
	 * Because the list is created lazily, getRelatedArticles returns null until this or the setter
	 * runs.
	 */
	public void addRelatedArticle(RichCard relatedArticle) {
		if(relatedArticles == null)
			relatedArticles = new ArrayList<RichCard>();
		relatedArticles.add(relatedArticle);
	}

	public ArrayList<RichCard> getRelatedSearches() {
		return relatedSearches;
	}
	public void setRelatedSearches(ArrayList<RichCard> relatedSearches) {
		this.relatedSearches = relatedSearches;
	}
	public void addRelatedSearch(RichCard relatedSearch) {
		if(relatedSearches == null)
			relatedSearches = new ArrayList<RichCard>();
		relatedSearches.add(relatedSearch);
	}

	public ArrayList<RichCard> getRelatedImages() {
		return relatedImages;
	}
	/**
	 * Keeps the list reference as given, so a later addRelatedImage appends to that same list
	 * object.
	 */
	public void setRelatedImages(ArrayList<RichCard> relatedImages) {
		this.relatedImages = relatedImages;
	}
	public void addRelatedImage(RichCard relatedImage) {
		if(relatedImages == null)
			relatedImages = new ArrayList<RichCard>();
		relatedImages.add(relatedImage);
	}

	public ArrayList<FullResult> getDeals() {
		return deals;
	}
	public void setDeals(ArrayList<FullResult> deals) {
		this.deals = deals;
	}
	public void addDeal(FullResult deal) {
		if(deals == null)
			deals = new ArrayList<FullResult>();
		deals.add(deal);
	}

	@ElementList(required = false)
	private ArrayList<FullResult> results;


	public ArrayList<FullResult> getResults() {
		return results;
	}
	public void setResults(ArrayList<FullResult> results) {
		this.results = results;
	}
	public void addResult(FullResult result) {
		if(results == null)
			results = new ArrayList<FullResult>();
		results.add(result);
	}
}
