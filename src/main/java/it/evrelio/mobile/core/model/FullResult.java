/*
 * Holds the detailed record for one result as read from a Simple XML element named result, and
 * also serves as the JSON model, since gson-fire copies the return value of each
 * @ExposeMethodResult method into the output under the given key. Most content arrives twice: as
 * an optional has_* flag element and as the content itself, and each has*() method ORs the two
 * with null treated as false. updateDerivedFlags reads those has*() answers to rewrite
 * isInsertionist, hasDetail and the short flags list, so it gives correct results only after the
 * content fields are filled. Nested FullResult instances appear as merchant, main, events,
 * branches and deals, and the add* helpers create their backing lists on first use.
 */
package it.evrelio.mobile.core.model;

import io.gsonfire.annotations.ExposeMethodResult;

import it.evrelio.mobile.core.model.convert.DateConverter;
import it.evrelio.mobile.core.model.convert.FlagConverter;
import it.evrelio.mobile.core.service.Geo;
import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Every element below is declared with required = false, so a missing element leaves reference
 * fields null and the primitive fields (status, quantity and the MobileTop booleans) at 0 or
 * false.
 */
@Root(name = "result")
public class FullResult extends Result implements Serializable {

    /**
     * Fixed stream identifier for Java serialization; reading an object whose stream carries a
     * different value throws InvalidClassException.
     */
    private static final long serialVersionUID = 5997081856853426509L;
    
    /**
     * The field is named body, but the XML element is abstract; getBody and setBody are the only
     * accessors for it.
     */
    @Element(name = "abstract", required = false)
    private String body;
    @Element(required = false)
    private String firstname;
    @Element(required = false)
    private String lastname;
    @Element(required = false)
    private String about;
    /**
     * Each list entry is an element named categories. addCategory creates the list when it is
     * null, so callers can append without checking first.
     */
    @ElementList(entry = "categories", required = false)
    private ArrayList<String> categories;
    /**
     * No logic in this class branches on the type; it is only stored and returned.
     */
    @Element(required = false)
    private Type type;
    @Element(required = false)
    private String number;
    /**
     * Kept as the raw element text; nothing here parses it into a date.
     */
    @Element(required = false)
    private String updated;
    @Element(required = false)
    private String cdAggregazione;
    @Element(required = false)
    private String codiceLocalita;
    @Element(required = false)
    private String categorySpammer;
    /**
     * A single Cluster, separate from the clusters list that hasClusters and hasInfo look at.
     */
    @Element(required = false)
    private Cluster payments;
    /**
     * hasShowcase counts this list as soon as it is non-null, even when it is empty.
     */
    @ElementList(required = false)
    private ArrayList<RichCard> showcase;
    /**
     * getDiscountedPrice reads this together with discount, and the discount is multiplied in as a
     * fraction of the price.
     */
    @Element(required = false)
    private Float price;
    @Element(required = false)
    private Float discount;
    /**
     * Parsed and written through DateConverter. It is a java.util.Date, unlike the dates list
     * below, which holds this package's own Date type.
     */
    @Element(required = false)
    @Convert(DateConverter.class)
    private java.util.Date expires;
    /**
     * A nested result of the same class; hasMerchant tests only that this reference is non-null.
     */
    @Element(required = false)
    private FullResult merchant;
    @Element(required = false)
    private String head;
    @Element(name = "urldetail", required = false)
    private String urlDetail;
    @Element(name = "urldetailmobile", required = false)
    private String urlDetailMobile;
    @Element(required = false)
    private String toponym;
    @Element(required = false)
    private String civicNumber;
    @Element(required = false)
    private String city;
    @Element(required = false)
    private String zip;
    @Deprecated
    @Element(required = false)
    private String comune;
    @Element(required = false)
    private String province;
    @Deprecated
    @Element(required = false)
    private String provincia;
    /**
     * Can also be set from a plain string through the setRegion(String) overload, which wraps the
     * string in a new Place.Location.
     */
    @Element(required = false)
    private Place.Location region;
    @Element(required = false)
    private String country;
    @Deprecated
    @Element(required = false)
    private Integer offset;
    /**
     * Stored as delivered. getDistanceFrom computes a fresh value from coordinates and does not
     * read or write this field.
     */
    @Element(required = false)
    private Integer distance;
    /**
     * Read through FlagConverter. isPPG() turns null into false, and a true value alone is enough
     * to make updateDerivedFlags set hasDetail.
     */
    @Element(name = "is_ppg", required = false)
    @Convert(FlagConverter.class)
    private Boolean isPPG;
    /**
     * Deprecated, yet updateDerivedFlags still reads it: any non-null value other than f marks the
     * record as insertionist.
     */
    @Element(required = false)
    private Tif tif;
    /**
     * This field has no name attribute, so the element name is the field name. When true, it also
     * suppresses hasShowcase.
     */
    @Element(required = false)
    @Convert(FlagConverter.class)
    private Boolean isPriority;
    @Element(name = "userdetail", required = false)
    private String userDetail;
    @Element(name = "pguserdetail", required = false)
    private String pgUserDetail;
    @Element(name = "web_address", required = false)
    private String webAddress;
    /**
     * Entries are elements named url. getSocial and getSocialNetworks read this same field, and
     * both setter pairs replace it.
     */
    @ElementList(entry = "url", required = false)
    private ArrayList<SocialNetwork> social;
    @ElementList(required = false)
    private ArrayList<RichCard> urls;
    @Element(required = false)
    private RichCard shop;
    @Deprecated
    @Element(required = false)
    private String www;
    @Element(name = "email_address", required = false)
    private String emailAddress;
    /**
     * Deprecated, but hasImages still returns true whenever this single image is non-null.
     */
    @Deprecated
    @Element(required = false)
    private RichCard image;
    /**
     * The list entries are elements named image and feed hasImages through Utils.isNotEmpty.
     */
    @ElementList(entry = "image", required = false)
    private ArrayList<RichCard> images;
    @ElementList(required = false)
    private ArrayList<RichCard> photogallery;
    @ElementList(required = false)
    private ArrayList<RichCard> reviewsImages;
    @Element(name = "showcase_description", required = false)
    private String showcaseDescription;
    /**
     * Deprecated string; when Utils.isNotEmpty accepts it, hasImages still counts it.
     */
    @Deprecated
    @Element(required = false)
    private String immagine;
    @Element(required = false)
    private String detailLogo;
    @Deprecated
    @Element(required = false)
    private Video video;
    @ElementList(required = false)
    private ArrayList<Video> videos;
    /**
     * hasVisualSite() answers from this string, not from the boolean field of the same concept
     * declared further down.
     */
    @Element(required = false)
    private String visualsite;
    /**
     * Bound to the element sitomobile. A non-empty value makes hasMobileSite true even without the
     * has_mobile_site flag.
     */
    @Element(name = "sitomobile", required = false)
    private String mobilesite;
    @Element(required = false)
    private MobileApp mobileapp;
    /**
     * Usually filled by setBusinessView(String), which derives the id and the thumbnail. When
     * non-null, both hasBusinessView and hasImages are true.
     */
    @Element(name = "business_view", required = false)
    private BusinessView businessView;
    @Deprecated
    @Element(required = false)
    private String banner;
    @Element(required = false)
    private String booking;
    @Element(required = false)
    private String reservation;
    @Element(required = false)
    private String fanpage;
    @Deprecated
    @Element(required = false)
    private String bgcolor;
    @ElementList(required = false)
    private ArrayList<Phone> phones;
    @Element(required = false)
    private String subname;
    @Element(required = false)
    private String insegna;
    @Element(required = false)
    private String opecId;
    /**
     * A primitive, so an absent element leaves it at 0 instead of null.
     */
    @Element(required = false)
    private int status;
    @Deprecated
    @Element(name = "GcUrl", required = false)
    private String gcUrl;
    @Deprecated
    @Element(name = "GcBanner", required = false)
    private String gcBanner;
    @ElementList(entry = "pdf", required = false)
    private ArrayList<String> pdfs;
    @Deprecated
    @Element(required = false)
    private String minisito;
    @Deprecated
    @Element(name = "logo_iphone", required = false)
    private String logoIphone;
    /**
     * A non-null gc makes isGc() true unless the light or mypoints flag is also set.
     */
    @Element(required = false)
    private Gc gc;
    /**
     * Deprecated string form that isGc() still parses when gc itself is null.
     */
    @Deprecated
    @Element(required = false)
    private String isGc;
    @Element(name = "customer", required = false)
    @Convert(FlagConverter.class)
    private Boolean isCustomer;
    @Deprecated
    @Element(required = false)
    @Convert(FlagConverter.class)
    private Boolean bnf;
    /**
     * Unlike the neighbouring flags, this one and the next are not routed through FlagConverter,
     * so their text goes through the serializer's default Boolean handling.
     */
    @Element(required = false)
    private Boolean isGcTopM;
    @Element(required = false)
    private Boolean isGcTopMBranch;
    /**
     * When true, this flag forces isGc() to false, whatever gc or the isGc string hold.
     */
    @Element(name = "is_gc_light", required = false)
    @Convert(FlagConverter.class)
    private Boolean isGcLight;
    /**
     * Like isGcLight, a true value here forces isGc() to false.
     */
    @Element(name = "is_mypoints", required = false)
    @Convert(FlagConverter.class)
    private Boolean isMypoints;
    @Element(name = "is_mobile_top", required = false)
    @Convert(FlagConverter.class)
    private Boolean isMobileTop;
    @Element(name = "is_insertionist", required = false)
    @Convert(FlagConverter.class)
    private Boolean isInsertionist;
    @Element(name = "is_virtual_office", required = false)
    @Convert(FlagConverter.class)
    private Boolean isVirtualOffice;
    /**
     * Nested results in elements named event. A non-empty list drives hasEvents, hasInfo and
     * hasMovies, and through them the movies flag.
     */
    @ElementList(entry = "event", required = false)
    private ArrayList<FullResult> events;
    /**
     * Inline list: the Cluster elements sit directly inside result with no wrapping element, and
     * they count toward hasClusters and hasInfo.
     */
    @ElementList(inline = true, required = false)
    private ArrayList<Cluster> clusters;
    /**
     * Entries are elements named keyword. addKeyword(int, Cluster) inserts at a position instead
     * of appending.
     */
    @ElementList(entry = "keyword", required = false)
    private ArrayList<Cluster> keywords;
    @Element(name = "has_contact_site", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasContactSite;
    @Element(name = "hasdetail", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasDetail;
    @Element(required = false)
    private Openings openings;
    @Element(required = false)
    private Integer geolevel;
    /**
     * hasEmailAddress reads this list; the single emailAddress string is not consulted there.
     */
    @ElementList(entry = "email", required = false)
    private ArrayList<String> emails;
    /**
     * hasWebAddress reads this list; the single webAddress string and the deprecated www are not
     * consulted there.
     */
    @ElementList(entry = "www", required = false)
    private ArrayList<String> wwws;
    @ElementList(required = false)
    private ArrayList<Filter> filters;
    @ElementList(required = false)
    private ArrayList<Filter> serviceFilters;
    /**
     * Holds this package's Date type, not java.util.Date. A non-empty list makes hasDates, and so
     * hasDetail, true.
     */
    @ElementList(required = false)
    private ArrayList<Date> dates;
    @ElementList(required = false)
    private ArrayList<Theater> theaters;
    @ElementList(required = false)
    private ArrayList<Movie> movies;
    /**
     * Nested branch results. A non-empty list makes hasBranches true even when the hasBranches
     * flag is null.
     */
    @ElementList(entry = "branch", required = false)
    private ArrayList<FullResult> branches;
    /**
     * Nested deal results; a non-empty list satisfies hasDeals without the has_deals flag.
     */
    @ElementList(entry = "deal", required = false)
    private ArrayList<FullResult> deals;
    @Element(name = "branch_id", required = false)
    private String branchId;
    /**
     * Another nested FullResult, bound to the element main; this class only stores and returns it.
     */
    @Element(name = "main", required = false)
    private FullResult main;
    @ElementList(required = false)
    private ArrayList<Document> documents;
    /**
     * featuresComments and hasComments read the access mode and the total from this object.
     */
    @Element(required = false)
    private Reviews comments;
    @Element(required = false)
    private String cc;
    /**
     * A primitive, so an absent element reads as 0.
     */
    @Element(required = false)
    private int quantity;
    @Element(required = false)
    private Source source;
    @Element(name = "commentable", required = false)
    @Convert(FlagConverter.class)
    private Boolean isCommentable;
    @Element(name = "obscured", required = false)
    @Convert(FlagConverter.class)
    private Boolean isObscured;
    @Element(name = "allowmails", required = false)
    @Convert(FlagConverter.class)
    private Boolean allowMails;
    @Element(name = "pictures_eabled", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasPicturesEnabled;
    @Element(name = "quotes_enabled", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasQuotesEnabled;
    @Element(name = "is_overplace", required = false)
    @Convert(FlagConverter.class)
    private Boolean isOverplace;
    @Element(required = false)
    private String overplace;
    @Element(required = false)
    private String featuredMobileTopUrl;
    /**
     * Appended one at a time by addButton, which creates the list on first use.
     */
    @ElementList(required = false)
    private ArrayList<Action> buttons;
    @ElementList(entry = "customerOpenings", required = false)
    private ArrayList<String> customerOpenings;
    /**
     * setCustomerSite stores a clone, so later changes to the caller's Action do not reach this
     * field.
     */
    @Element(required = false)
    private Action customerSite;

    // MobileTop
    @Element(name = "has_virtualtour", required = false)
    @Convert(FlagConverter.class)
    private boolean hasVirtualTour;
    /**
     * Primitive MobileTop flags; an absent element leaves them false, and their getters return the
     * stored value without any fallback to content.
     */
    @Element(name = "has_fbfanpage", required = false)
    @Convert(FlagConverter.class)
    private boolean hasFbFanPage;
    @Element(name = "has_ecommerce", required = false)
    @Convert(FlagConverter.class)
    private boolean hasEcommerce;
    @Element(name = "has_www", required = false)
    @Convert(FlagConverter.class)
    private boolean hasWww;
    @Element(name = "has_iol", required = false)
    @Convert(FlagConverter.class)
    private boolean hasIol;
    @Convert(FlagConverter.class)
    private boolean hasVisualSite;
    
    @Element(required = false)
    private GcTopM gcTopM;
    @Element(required = false)
    private ListinoPrezzi listinoPrezzi;
    
    /**
     * No XML annotation, so the field is set only through setHasDescription. hasDescription() ORs
     * it with the inherited description text.
     */
    private Boolean hasDescription;
    /**
     * Also unannotated and set only through its setter; hasBranches() ORs it with the branches
     * list.
     */
    private Boolean hasBranches;
    /**
     * These explicit has_* flags let a has*() method report true even when the matching content
     * list or string is absent or empty.
     */
    @Element(name = "has_deals", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasDeals;
    @Element(name = "has_email_address", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasEmailAddress;
    @Element(name = "has_web_address", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasWebAddress;
    @Element(name = "has_mobile_site", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasMobileSite;
    @Element(name = "has_mobile_app", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasMobileApp;
    @Element(name = "has_video", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasVideo;
    @Element(name = "has_images", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasImages;
    @Element(name = "has_pdf", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasPdf;
    @Element(name = "has_booking", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasBooking;
    @Element(name = "has_reservation", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasReservation;
    @Element(name = "has_estimates", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasEstimates;
    @Element(name = "has_free_wifi", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasFreeWifi;
    @Element(name = "has_showcase", required = false)
    @Convert(FlagConverter.class)
    private Boolean hasShowcase;
    @Convert(FlagConverter.class)
    private Boolean isMultisede;
    @Element(name = "show_on_map", required = false)
    @Convert(FlagConverter.class)
    private Boolean showOnMap;

    /**
     * Written by updateDerivedFlags and trimmed there to a short list. Entries are elements named
     * flag.
     */
    @ElementList(entry = "flag", required = false)
    private ArrayList<Flag> flags;
    
    /**
     * Origin of the result as delivered in the source element; this class only stores it.
     */
    public enum Source {
        pg,
        pb,
        ppg,
        sp,
        ext,
        gc,
        organic
    }
    
    /**
     * Values accepted for the type element; nothing in this class branches on them.
     */
    public enum Type {
        B,
        P,
        AO,
        DO,
        T,
        C,
        E,
        M,
        S,
        F,
        from,
        to
    }
    
    /**
     * updateDerivedFlags treats every constant except f as insertionist.
     */
    @Deprecated
    public enum Tif {
        f, i, c, u, n, m, t
    }
    
    public enum Flag {
        insertionist,
        email,
        mobileapp,
        freewifi,
        reservation,
        booking,
        movies,
        deals,
        estimates,
    }
    
    /**
     * Each feature comes as a triple: a bare constant, then a _label and a _data constant whose
     * toString returns display text and a code. name() and valueOf() still use the constant names,
     * so valueOf on a toString result fails. Because the _label and _data constants have bodies,
     * they are anonymous subclasses, and getDeclaringClass, not getClass, returns the enum type.
     */
    public enum MobileTopUrlType {
        IOL,
        /**
         * Its toString text is identical to www_label's, so toString values do not identify a
         * constant uniquely and cannot be mapped back to one.
         */
        IOL_label {
            @Override
            public String toString() {
                return "VISITA IL SITO";
            }
        }, 
        /**
         * The _data constants return short code strings from toString, in contrast to the
         * human-readable text of the _label constants.
         */
        IOL_data {
            @Override
            public String toString() {
                return "SITOIOL_MT";
            }
        },
        www,
        www_label {
            @Override
            public String toString() {
                return "VISITA IL SITO";
            }
        }, 
        www_data {
            @Override
            public String toString() {
                return "SITO_MT";
            }
        },        
        fb_fanpage,
        fb_fanpage_label {
            @Override
            public String toString() {
                return "FACEBOOK";
            }
        }, 
        fb_fanpage_data {
            @Override
            public String toString() {
                return "FACEBOOK_MT";
            }
        },        
        virtual_tour,
        virtual_tour_label {
            @Override
            public String toString() {
                return "VIRTUAL TOUR";
            }
        }, 
        virtual_tour_data {
            @Override
            public String toString() {
                return "VIRTUALTOUR_MT";
            }
        },        
        ecommerce,
        ecommerce_label {
            @Override
            public String toString() {
                return "ECOMMERCE";
            }
        }, 
        ecommerce_data {
            @Override
            public String toString() {
                return "ECOMMERCE_MT";
            }
        },
        estimates,
        estimates_label {
            @Override
            public String toString() {
                return "RICHIEDI PREVENTIVO";
            }
        }, 
        estimates_data {
            @Override
            public String toString() {
                return "PREVENTIVO_MT";
            }
        },
    }
    
    // used for MobileTop feature
    @Element(required = false)
    private MobileTopUrlType mobileTopUrlType;
    /**
     * Plain strings stored independently of mobileTopUrlType; nothing here fills them from the
     * enum's toString.
     */
    @Element(required = false)
    private String mobileTopUrlLabel;
    @Element(required = false)
    private String mobileTopUrlData;
    
    public Action getCustomerSite() {
        return customerSite;
    }

    /**
     * A null argument leaves any earlier value in place; it does not clear the field. A non-null
     * argument is stored as a clone. If clone throws CloneNotSupportedException, an empty new
     * Action is stored instead, so the field is still non-null afterwards.
     */
    public void setCustomerSite(Action customerSite) {
        if(customerSite != null) {
            try {
                this.customerSite = (Action) customerSite.clone();
            } catch(CloneNotSupportedException e) {
                this.customerSite = new Action();
            }
        }
    }
    
    public ListinoPrezzi getListinoPrezzi() {
        return listinoPrezzi;
    }
    
    public void setListinoPrezzi(ListinoPrezzi listinoPrezzi){
        this.listinoPrezzi = listinoPrezzi;
    }
    
    public String getCodiceLocalita() {
        return codiceLocalita;
    }

    public void setCodiceLocalita(String codiceLocalita) {
        this.codiceLocalita = codiceLocalita;
    }
        
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
    
    public String getCategorySpammer() {
        return categorySpammer;
    }

    public void setCategorySpammer(String categorySpammer) {
        this.categorySpammer = categorySpammer;
    }
    
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
    
    public Boolean getIsOverplace() {
        return isOverplace;
    }

    public void setIsOverplace(Boolean isOverplace) {
        this.isOverplace = isOverplace;
    }
    
    public String getOverplace() {
        return overplace;
    }

    public void setOverplace(String overplace) {
        this.overplace = overplace;
    }

    public String getCdAggregazione() {
        return cdAggregazione;
    }

    public void setCdAggregazione(String cdAggregazione) {
        this.cdAggregazione = cdAggregazione;
    }
    
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    @Deprecated
    public String getInsegna() {
        return insegna;
    }

    @Deprecated
    public void setInsegna(String insegna) {
        this.insegna = insegna;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }
    
    public GcTopM getGcTopM() {
        return gcTopM;
    }

    public void setGcTopM(GcTopM gcTopM) {
        this.gcTopM = gcTopM;
    }
    
    /**
     * Creates the list on the first call. Duplicate categories are appended without any check.
     */
    public void addCategory(String category) {
        if (categories == null) {
            categories = new ArrayList<String>();
        }
        categories.add(category);
    }
    
    /**
     * Overrides the inherited check and reduces the nullable flag to a primitive, with null
     * meaning false.
     */
    @Override
    public boolean isPriority() {
        return isPriority != null && isPriority;
    }

    @Deprecated
    public Boolean getIsPriority() {
        return isPriority;
    }

    public void setIsPriority(Boolean isPriority) {
        this.isPriority = isPriority;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Gc getGc() {
        return gc;
    }

    public void setGc(Gc gc) {
        this.gc = gc;
    }

    @Deprecated
    public String getGcBanner() {
        return gcBanner;
    }

    @Deprecated
    public void setGcBanner(String gcBanner) {
        this.gcBanner = gcBanner;
    }

    @Deprecated
    public String getGcUrl() {
        return gcUrl;
    }

    @Deprecated
    public void setGcUrl(String gcUrl) {
        this.gcUrl = gcUrl;
    }
    
    public ArrayList<RichCard> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<RichCard> urls) {
        this.urls = urls;
    }
    
    public void addUrl(RichCard url) {
        if (this.urls == null) {
            this.urls = new ArrayList<RichCard>();
        }
        this.urls.add(url);
    }

    /**
     * The record counts when gc is non-null, or when the isGc string is non-empty and
     * Utils.parseBoolean returns null or true for it; a light or mypoints flag then vetoes the
     * result. For example, gc null, isGc "true" and isGcLight null give true, but the same values
     * with isGcLight true give false.
     */
    @ExposeMethodResult("isGc")
    public boolean isGc() {
        Boolean bIsGc = Utils.parseBoolean(this.isGc);
        return (getGc() != null || (Utils.isNotEmpty(this.isGc) && (bIsGc == null || bIsGc)))
		&& !isGcLight() && !isMypoints();
    }

    @Deprecated
    public String getIsGc() {
        return isGc;
    }

    @Deprecated
    public void setIsGc(String isGc) {
        this.isGc = isGc;
    }

    @Deprecated
    public Boolean getBnf() {
        return bnf;
    }

    @Deprecated
    public void setBnf(Boolean bnf) {
        this.bnf = bnf;
    }

    /**
     * Null-safe form of the flag; isGc() calls it to apply its veto.
     */
    public boolean isGcLight() {
        return isGcLight != null && isGcLight;
    }

    @Deprecated
    public Boolean getIsGcLight() {
        return isGcLight;
    }

    public void setIsGcLight(Boolean isGcLight) {
        this.isGcLight = isGcLight;
    }

    /**
     * Null-safe form of isMypoints; a true result also vetoes isGc().
     */
    public boolean isMypoints() {
        return isMypoints != null && isMypoints;
    }

    @Deprecated
    public Boolean getIsMypoints() {
        return isMypoints;
    }

    public void setIsMypoints(Boolean isMypoints) {
        this.isMypoints = isMypoints;
    }

    /**
     * Null-safe form of isMobileTop. The deprecated getIsMobileTop returns the raw Boolean, which
     * can be null.
     */
    public boolean isMobileTop() {
        return isMobileTop != null && isMobileTop;
    }

    @Deprecated
    public Boolean getIsMobileTop() {
        return isMobileTop;
    }

    public void setIsMobileTop(Boolean isMobileTop) {
        this.isMobileTop = isMobileTop;
    }

    /**
     * Read by updateDerivedFlags right after it assigns the field from tif, so the insertionist
     * flag follows the freshly derived value.
     */
    public boolean isInsertionist() {
        return isInsertionist != null && isInsertionist;
    }

    @Deprecated
    public Boolean getIsInsertionist() {
        return isInsertionist;
    }

    public void setIsInsertionist(Boolean isInsertionist) {
        this.isInsertionist = isInsertionist;
    }

    public boolean isVirtualOffice() {
        return isVirtualOffice != null && isVirtualOffice;
    }

    @Deprecated
    public Boolean getIsVirtualOffice() {
        return isVirtualOffice;
    }

    public void setIsVirtualOffice(Boolean isVirtualOffice) {
        this.isVirtualOffice = isVirtualOffice;
    }

    public Boolean getIsMultisede() {
        return isMultisede;
    }

    public void setIsMultisede(Boolean isMultisede) {
        this.isMultisede = isMultisede;
    }                

    /**
     * Null-safe form of showOnMap, with null meaning false.
     */
    public boolean showOnMap() {
        return showOnMap != null && showOnMap;
    }

    @Deprecated
    public Boolean getShowOnMap() {
        return showOnMap;
    }

    public void setShowOnMap(Boolean showOnMap) {
        this.showOnMap = showOnMap;
    }

    @Deprecated
    public Tif getTif() {
        return tif;
    }

    @Deprecated
    public void setTif(Tif tif) {
        this.tif = tif;
    }
 
    /**
     * Null-safe, and it is one of the terms that can make hasDetail true.
     */
    public boolean isPPG() {
        return isPPG != null && isPPG;
    }

    @Deprecated
    public Boolean getIsPPG() {
        return isPPG;
    }

    public void setIsPPG(Boolean isPPG) {
        this.isPPG = isPPG;
    }
    
    /**
     * Returns the stored flag. updateDerivedFlags overwrites that flag with a computed value, so
     * results depend on whether it has run since the content last changed.
     */
    public boolean hasDetail() {
        return hasDetail != null && hasDetail;
    }

    @Deprecated
    public Boolean getHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(Boolean hasDetail) {
        this.hasDetail = hasDetail;
    }
    
    /**
     * Call this once the content fields are filled, since every line reads them. addFlag does not
     * check for an entry already present, so a second call on the same instance appends the same
     * flags again before the trimming step runs.
     */
    public void updateDerivedFlags() {
        // Assigned before the flags are built, because addFlag(insertionist) below reads this
        // value. For example, tif i gives true, while tif f or null gives false.
        isInsertionist = tif == Tif.i || tif == Tif.c || tif == Tif.u || tif == Tif.n || tif == Tif.t || tif == Tif.m;
        // Any single term is enough to mark the record as having detail. This replaces whatever
        // value was set before, including one read from the hasdetail element.
        hasDetail = hasInfo() || hasEmailAddress() || hasWeb() || hasMedia() || hasBooking() || hasReservation() || hasDeals() || hasEstimates() || hasFreeWifi() || hasBusinessView() || hasDates() || hasComments() || hasEvents() || isPPG();
        // Flags are appended in a fixed order, and the trimming below depends on that order.
        if(isInsertionist()) addFlag(FullResult.Flag.insertionist);
        if(hasEmailAddress()) addFlag(FullResult.Flag.email);
        if(hasMobileApp()) addFlag(FullResult.Flag.mobileapp);
        if(hasFreeWifi()) addFlag(FullResult.Flag.freewifi);
        if(hasReservation()) addFlag(FullResult.Flag.reservation);
        if(hasBooking()) addFlag(FullResult.Flag.booking);
        if(hasMovies()) addFlag(FullResult.Flag.movies);
        if(hasEstimates()) addFlag(FullResult.Flag.estimates);
        
        // The list is reduced in stages. If there is more than one flag, insertionist is dropped;
        // then, if more than four remain, booking goes, then email. For example, tif i plus email,
        // mobileapp, freewifi, reservation and booking gives six flags; dropping insertionist
        // leaves five, dropping booking leaves four, and email stays because four is not more than
        // four.
        if(flagsSize() > 1 && hasFlag(FullResult.Flag.insertionist)) removeFlag(FullResult.Flag.insertionist);
        if(flagsSize() > 4 && hasFlag(FullResult.Flag.booking)) removeFlag(FullResult.Flag.booking);
        if(flagsSize() > 4 && hasFlag(FullResult.Flag.email)) removeFlag(FullResult.Flag.email);
    }
    
    /**
     * gson-fire writes this method's result into the JSON as hasInfo.
     */
    @ExposeMethodResult("hasInfo")
    public boolean hasInfo() {
        // True as soon as any one of description, clusters, events or branches is present.
        return hasDescription() || hasClusters() || hasEvents() || hasBranches();
    }

    public boolean hasDescription() {
        // Checks the explicit flag first, then the inherited description text through
        // Utils.isNotEmpty.
        return ((hasDescription != null) && hasDescription) || Utils.isNotEmpty(description);
    }

    @Deprecated
    public Boolean getHasDescription() {
        return hasDescription;
    }

    public void setHasDescription(Boolean hasDescription) {
        this.hasDescription = hasDescription;
    }
    
    public Openings getOpenings() {
        return this.openings;
    }

    public void setOpenings(Openings openings) {
        this.openings = openings;
    }

    @ExposeMethodResult("hasKeywords")
    public boolean hasKeywords() {
        return Utils.isNotEmpty(keywords);
    }

    @ExposeMethodResult("hasClusters")
    public boolean hasClusters() {
        return Utils.isNotEmpty(clusters);
    }
    
    @ExposeMethodResult("hasEvents")
    public boolean hasEvents() {
        return Utils.isNotEmpty(events);
    }

    @ExposeMethodResult("hasBranches")
    public boolean hasBranches() {
        // Lets the unannotated flag, set only through its setter, stand in for an empty or absent
        // branches list.
        return ((hasBranches != null) && hasBranches) || Utils.isNotEmpty(branches);
    }

    @Deprecated
    public Boolean getHasBranches() {
        return hasBranches;
    }

    public void setHasBranches(Boolean hasBranches) {
        this.hasBranches = hasBranches;
    }

    @ExposeMethodResult("hasShowcase")
    public boolean hasShowcase() {
        // A non-null showcase list, even an empty one, counts here, but a priority record always
        // answers false. For example, hasShowcase true with isPriority true gives false.
        return (((hasShowcase != null) && hasShowcase) || showcase != null) && !isPriority();
    }

    public Boolean getHasShowcase() {
        return hasShowcase;
    }

    public void setHasShowcase(Boolean hasShowcase) {
        this.hasShowcase = hasShowcase;
    }

    /**
     * The JSON key is hasEmail even though the method is named hasEmailAddress.
     */
    @ExposeMethodResult("hasEmail")
    public boolean hasEmailAddress() {
        return ((hasEmailAddress != null) && hasEmailAddress) || Utils.isNotEmpty(emails);
    }

    @Deprecated
    public Boolean getHasEmailAddress() {
        return hasEmailAddress;
    }

    public void setHasEmailAddress(Boolean hasEmailAddress) {
        this.hasEmailAddress = hasEmailAddress;
    }

    @ExposeMethodResult("hasWeb")
    public boolean hasWeb() {
        // Combines four checks; a true contact-site flag alone is enough to make it true.
        return hasWebAddress() || hasMobileSite() || hasVisualSite() || hasContactSite();
    }

    @ExposeMethodResult("hasWebAddress")
    public boolean hasWebAddress() {
        return ((hasWebAddress != null) && hasWebAddress) || Utils.isNotEmpty(wwws);
    }

    public Boolean getHasWebAddress() {
        return hasWebAddress;
    }

    public void setHasWebAddress(Boolean hasWebAddress) {
        this.hasWebAddress = hasWebAddress;
    }

    public boolean hasMobileSite() {
        return ((hasMobileSite != null) && hasMobileSite) || Utils.isNotEmpty(this.mobilesite);
    }

    public Boolean getHasMobileSite() {
        return hasMobileSite;
    }

    public void setHasMobileSite(Boolean hasMobileSite) {
        this.hasMobileSite = hasMobileSite;
    }

    /**
     * Reads the visualsite string. The boolean hasVisualSite field is separate and is returned by
     * isHasVisualSite.
     */
    public boolean hasVisualSite() {
        return Utils.isNotEmpty(this.visualsite);
    }

    public boolean hasContactSite() {
        return ((hasContactSite != null) && hasContactSite);
    }

    public Boolean getHasContactSite() {
        return hasContactSite;
    }

    public void setHasContactSite(Boolean hasContactSite) {
        this.hasContactSite = hasContactSite;
    }

    @ExposeMethodResult("hasMobileApp")
    public boolean hasMobileApp() {
        // Falls back to the MobileApp object itself, as judged by Utils.isNotEmpty, when the flag
        // is null or false.
        return ((hasMobileApp != null) && hasMobileApp) || Utils.isNotEmpty(mobileapp);
    }

    public Boolean getHasMobileApp() {
        return hasMobileApp;
    }

    public void setHasMobileApp(Boolean hasMobileApp) {
        this.hasMobileApp = hasMobileApp;
    }

    public boolean hasPdf() {
        // Only the flag and the pdfs list count here; the documents list does not.
        return ((hasPdf != null) && hasPdf) || Utils.isNotEmpty(pdfs);
    }

    public Boolean getHasPdf() {
        return hasPdf;
    }

    public void setHasPdf(Boolean hasPdf) {
        this.hasPdf = hasPdf;
    }

    @ExposeMethodResult("hasMedia")
    public boolean hasMedia() {
        // True when either video or images content is present.
        return hasVideo() || hasImages();
    }

    @ExposeMethodResult("hasImages")
    public boolean hasImages() {
        // Checks the flag, the inherited logo, the images list, a business view, the photogallery,
        // the deprecated image and immagine fields, and the review images. The showcase list does
        // not count.
        return ((hasImages != null) && hasImages) || Utils.isNotEmpty(logo) || Utils.isNotEmpty(this.images) 
                || hasBusinessView() || Utils.isNotEmpty(this.photogallery) 
                || this.image != null || Utils.isNotEmpty(immagine) 
                || Utils.isNotEmpty(this.reviewsImages);
    }

    @Deprecated
    public Boolean getHasImages() {
        return hasImages;
    }

    public void setHasImages(Boolean hasImages) {
        this.hasImages = hasImages;
    }

    @ExposeMethodResult("hasVideo")
    public boolean hasVideo() {
        // Only the flag and the videos list count here; the deprecated single video is not
        // checked.
        return ((hasVideo != null) && hasVideo) || Utils.isNotEmpty(videos);
    }

    @Deprecated
    public Boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(Boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    @ExposeMethodResult("hasBooking")
    public boolean hasBooking() {
        // Without a true flag, falls back to the booking string through Utils.isNotEmpty.
        return ((hasBooking != null) && hasBooking) || Utils.isNotEmpty(this.booking);
    }

    @Deprecated
    public Boolean getHasBooking() {
        return hasBooking;
    }

    public void setHasBooking(Boolean hasBooking) {
        this.hasBooking = hasBooking;
    }

    @ExposeMethodResult("hasReservation")
    public boolean hasReservation() {
        // Same pattern as hasBooking, using the reservation string.
        return ((hasReservation != null) && hasReservation) || Utils.isNotEmpty(this.reservation);
    }

    @Deprecated
    public Boolean getHasReservation() {
        return hasReservation;
    }

    public void setHasReservation(Boolean hasReservation) {
        this.hasReservation = hasReservation;
    }

    @ExposeMethodResult("hasDeals")
    public boolean hasDeals() {
        // Without a true flag, falls back to the deals list through Utils.isNotEmpty.
        return ((hasDeals != null) && hasDeals) || Utils.isNotEmpty(deals);
    }

    @Deprecated
    public Boolean getHasDeals() {
        return hasDeals;
    }

    public void setHasDeals(Boolean hasDeals) {
        this.hasDeals = hasDeals;
    }

    @ExposeMethodResult("hasEstimates")
    public boolean hasEstimates() {
        // No content fallback: only an explicit true flag counts.
        return ((hasEstimates != null) && hasEstimates);
    }

    @Deprecated
    public Boolean getHasEstimates() {
        return hasEstimates;
    }

    public void setHasEstimates(Boolean hasEstimates) {
        this.hasEstimates = hasEstimates;
    }

    @ExposeMethodResult("hasFreeWifi")
    public boolean hasFreeWifi() {
        // Also flag-only; no content field backs it.
        return ((hasFreeWifi != null) && hasFreeWifi);
    }

    @Deprecated
    public Boolean getHasFreeWifi() {
        return hasFreeWifi;
    }

    public void setHasFreeWifi(Boolean hasFreeWifi) {
        this.hasFreeWifi = hasFreeWifi;
    }

    @ExposeMethodResult("hasBusinessView")
    public boolean hasBusinessView() {
        // A non-null businessView is enough, whether or not its url or id were filled.
        return businessView != null;
    }

    @ExposeMethodResult("hasMovies")
    public boolean hasMovies() {
        // Answers from the events list, not from the movies list, so a record with only movies
        // gives false.
        return hasEvents();
    }

    public ArrayList<Flag> getFlags() {
        return flags;
    }

    public void setFlags(ArrayList<Flag> flags) {
        this.flags = flags;
    }

    /**
     * Appends without checking for duplicates and creates the list on first use.
     */
    public void addFlag(Flag flag) {
        if (this.flags == null) {
            this.flags = new ArrayList<Flag>();
        }
        flags.add(flag);
    }
    
    /**
     * List.remove takes out only the first matching entry. If the list becomes empty, the field is
     * reset to null, and flagsSize and getFlags then see no list at all.
     */
    public void removeFlag(Flag flag) {
        if (this.flags == null) {
            this.flags = new ArrayList<Flag>();
        }
        flags.remove(flag);
        if(flagsSize() == 0) this.flags = null;
    }

    /**
     * As a side effect, a null list is replaced by an empty one, so getFlags returns an empty list
     * afterwards instead of null.
     */
    public boolean hasFlag(Flag flag) {
        if (this.flags == null) {
            this.flags = new ArrayList<Flag>();
        }
        return flags.contains(flag);
    }

    /**
     * Null-safe count; unlike hasFlag, it never allocates a list.
     */
    public int flagsSize() {
        return this.flags == null ? 0 : this.flags.size();
    }

    public String getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(String userDetail) {
        this.userDetail = userDetail;
    }

    public String getPgUserDetail() {
        return pgUserDetail;
    }

    public void setPgUserDetail(String pgUserDetail) {
        this.pgUserDetail = pgUserDetail;
    }
    
    public String getUrlDetail() {
        return this.urlDetail;
    }
    
    public void setUrlDetail(String urlDetail) {
        this.urlDetail = urlDetail;
    }
 
    public String getUrlDetailMobile() {
        return this.urlDetailMobile;
    }
    
    public void setUrlDetailMobile(String urlDetailMobile) {
        this.urlDetailMobile = urlDetailMobile;
    }
    
    public String getAbout() {
        return this.about;
    }
    
    public void setAbout(String about) {
        this.about = about;
    }
    
    public Type getType() {
        return this.type;
    }
    
    public void setType(Type type) {
        this.type = type;
    }
    
    @Deprecated
    public String getLogoIphone() {
        return logoIphone;
    }

    @Deprecated
    public void setLogoIphone(String logoIphone) {
        this.logoIphone = logoIphone;
    }

    @Deprecated
    public String getBanner() {
        return banner;
    }

    @Deprecated
    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Place.Location getRegion() {
        return this.region;
    }

    public void setRegion(Place.Location region) {
        this.region = region;
    }
    
    /**
     * Always stores a new Place.Location, so a null string still leaves a non-null region object.
     */
    public void setRegion(String region) {
        this.region = new Place.Location(region);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getToponym() {
        return toponym;
    }

    public void setToponym(String toponym) {
        this.toponym = toponym;
    }

    public String getCivicNumber() {
        return civicNumber;
    }

    public void setCivicNumber(String civicNumber) {
        this.civicNumber = civicNumber;
    }

    @Deprecated
    public Integer getOffset() {
        return offset;
    }

    @Deprecated
    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getGeolevel() {
        return geolevel;
    }

    public void setGeolevel(Integer geolevel) {
        this.geolevel = geolevel;
    }
    
    public ArrayList<Phone> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<Phone> phones) {
        this.phones = phones;
    }

    public void addPhone(Phone phone) {
        if(phones == null) phones = new ArrayList<Phone>();
        phones.add(phone);
    }

    public ArrayList<Cluster> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<Cluster> keywords) {
        this.keywords = keywords;
    }

    public void addKeyword(Cluster keyword) {
        if (this.keywords == null) {
            this.keywords = new ArrayList<Cluster>();
        }
        this.keywords.add(keyword);
    }

    /**
     * ArrayList.add(index, item) throws IndexOutOfBoundsException when index is greater than the
     * current size, so only index 0 works on a freshly created list.
     */
    public void addKeyword(int index, Cluster keyword) {
        if (this.keywords == null) {
            this.keywords = new ArrayList<Cluster>();
        }
        this.keywords.add(index, keyword);
    }

    public ArrayList<Cluster> getClusters() {
        return clusters;
    }

    public void setClusters(ArrayList<Cluster> clusters) {
        this.clusters = clusters;
    }

    public void addCluster(Cluster cluster) {
        if (this.clusters == null) {
            this.clusters = new ArrayList<Cluster>();
        }
        this.clusters.add(cluster);
    }

    /**
     * Same positional rule as addKeyword(int, Cluster): the index may be at most the current size.
     */
    public void addCluster(int index, Cluster cluster) {
        if (this.clusters == null) {
            this.clusters = new ArrayList<Cluster>();
        }
        this.clusters.add(index, cluster);
    }
    
    public Cluster getPayments() {
        return payments;
    }

    public void setPayments(Cluster payments) {
        this.payments = payments;
    }

    public ArrayList<FullResult> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<FullResult> events) {
        this.events = events;
    }

    public void addEvent(FullResult event) {
        if (this.events == null) {
            this.events = new ArrayList<FullResult>();
        }
        this.events.add(event);
    }

    public ArrayList<RichCard> getImages() {
        return images;
    }

    public void setImages(ArrayList<RichCard> images) {
        this.images = images;
    }

    public void addImage(RichCard image) {
        if (this.images == null) {
            this.images = new ArrayList<RichCard>();
        }
        this.images.add(image);
    }
    
    public ArrayList<RichCard> getPhotogallery() {
        return photogallery;
    }

    public void setPhotogallery(ArrayList<RichCard> gallery) {
        this.photogallery = gallery;
    }

    public void addToPhotogallery(RichCard image) {
        if (this.photogallery == null) {
            this.photogallery = new ArrayList<RichCard>();
        }
        this.photogallery.add(image);
    }

    public ArrayList<RichCard> getReviewsImages() {
        return reviewsImages;
    }

    public void setReviewsImages(ArrayList<RichCard> images) {
        this.reviewsImages = images;
    }

    public void addToReviewsImages(RichCard image) {
        if (this.reviewsImages == null) {
            this.reviewsImages = new ArrayList<RichCard>();
        }
        this.reviewsImages.add(image);
    }

    public String getShowcaseDescription() {
        return showcaseDescription;
    }

    public void setShowcaseDescription(String description) {
        this.showcaseDescription = description;
    }
    
    public ArrayList<RichCard> getShowcase() {
        return showcase;
    }

    public void setShowcase(ArrayList<RichCard> gallery) {
        this.showcase = gallery;
    }

    public void addToShowcase(RichCard showcase) {
        if (this.showcase == null) {
            this.showcase = new ArrayList<RichCard>();
        }
        this.showcase.add(showcase);
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public void addVideo(Video video) {
        if (this.videos == null) {
            this.videos = new ArrayList<Video>();
        }
        this.videos.add(video);
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
    }

    public void addEmail(String email) {
        if (this.emails == null) {
            this.emails = new ArrayList<String>();
        }
        this.emails.add(email);
    }

    public ArrayList<String> getWwws() {
        return wwws;
    }

    public void setWwws(ArrayList<String> wwws) {
        this.wwws = wwws;
    }

    public void addWww(String www) {
        if (this.wwws == null) {
            this.wwws = new ArrayList<String>();
        }
        this.wwws.add(www);
    }

    public ArrayList<SocialNetwork> getSocialNetworks() {
        return this.social;
    }

    public void setSocialNetworks(ArrayList<SocialNetwork> socialNetworks) {
        this.social = socialNetworks;
    }

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        if (social == null) {
            social = new ArrayList<SocialNetwork>();
        }
        social.add(socialNetwork);
    }
    
    /**
     * Builds the entry from a type and a url, then delegates to the single-argument overload,
     * which creates the list when needed.
     */
    public void addSocialNetwork(SocialNetwork.Type type, String url) {
        SocialNetwork socialNetwork = new SocialNetwork();
        socialNetwork.setType(type);
        socialNetwork.setUrl(url);
        addSocialNetwork(socialNetwork);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String email) {
        this.emailAddress = email;
    }

    public String getWebAddress() {
        return this.webAddress;
    }

    public void setWebAddress(String web) {
        this.webAddress = web;
    }

    public String getVisualsite() {
        return this.visualsite;
    }

    public void setVisualsite(String visualsite) {
        this.visualsite = visualsite;
    }

    public String getMobilesite() {
        return mobilesite;
    }

    public void setMobilesite(String mobilesite) {
        this.mobilesite = mobilesite;
    }

    public RichCard getShop() {
        return this.shop;
    }

    public void setShop(RichCard shop) {
        this.shop = shop;
    }

    public MobileApp getMobileapp() {
        return mobileapp;
    }

    public void setMobileapp(MobileApp mobileapp) {
        this.mobileapp = mobileapp;
    }

    public String getBooking() {
        return this.booking;
    }

    public void setBooking(String booking) {
        this.booking = booking;
    }

    public String getReservation() {
        return this.reservation;
    }

    public void setReservation(String reservation) {
        this.reservation = reservation;
    }
    
    public String getFanpage() {
        return this.fanpage;
    }

    public void setFanpage(String fanpage) {
        this.fanpage = fanpage;
    }

    public BusinessView getBusinessView() {
        return businessView;
    }

    /**
     * A null url is ignored and keeps any existing view. Otherwise a new BusinessView replaces the
     * old one, and its url, id and thumbnail are derived from the argument.
     */
    public void setBusinessView(String url) {
        if(url != null) {
            this.businessView = new BusinessView();
            String panoid;
            // For this embed prefix, the panorama id is cut from fixed character positions, and
            // the stored url is rebuilt from that id. The argument must then be at least 104
            // characters long, or substring throws StringIndexOutOfBoundsException.
            if(url.startsWith("https://www.google.com/maps/embed")) {
                // substring(82, 104) yields exactly 22 characters, taken from index 82 up to index
                // 103.
                panoid = url.substring(82, 104);
                url = "https://maps.google.com/maps?layer=c&panoid=" + panoid;
            } else {
                // Any other url is parsed, and its panoid query parameter is used as the id.
                panoid = Request.fromUrl(url).getParam("panoid");
            }
            businessView.setUrl(url);
            businessView.setId(panoid);
            // The thumbnail is a fixed 320x110 image request built from the id, whichever branch
            // produced that id.
            businessView.setThumb("http://maps.googleapis.com/maps/api/streetview?size=320x110&pano=" + panoid);
        }
    }
    
    /**
     * Stores the object as given, with none of the derivation that the string overload performs.
     */
    @Deprecated
    public void setBusinessView(BusinessView businessView) {
        this.businessView = businessView;
    }
    
    public Float getPrice() {
        return this.price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getDiscount() {
        return this.discount;
    }

    public void setDiscount(Float discount) {
        this.discount = discount;
    }
    
    /**
     * Returns null when price is null. With a price but no discount, it returns the price
     * unchanged. Otherwise it returns price minus price times discount; for example, price 20 and
     * discount 0.25 give 20 - 5 = 15.
     */
    public Float getDiscountedPrice() {
        Float discountedPrice = null;
        if(this.price != null) {
            discountedPrice = this.price;
            // Float arithmetic, so results can carry rounding error. A discount of 1 gives 0, and
            // a discount above 1 gives a negative price.
            if(this.discount != null) discountedPrice -= (this.price * this.discount);
        }
        return discountedPrice;
    }

    public java.util.Date getExpires() {
        return this.expires;
    }

    public void setExpires(java.util.Date expires) {
        this.expires = expires;
    }
    
    /**
     * Checks only the reference, not any content inside the merchant.
     */
    public boolean hasMerchant() {
        return merchant != null;
    }

    public FullResult getMerchant() {
        return this.merchant;
    }
    
    public void setMerchant(FullResult merchant) {
        this.merchant = merchant;
    }

    public ArrayList<Theater> getTheaters() {
        return theaters;
    }

    public void setTheaters(ArrayList<Theater> theaters) {
        this.theaters = theaters;
    }

    public void addTheater(Theater theater) {
        if (this.theaters == null) {
            this.theaters = new ArrayList<Theater>();
        }
        this.theaters.add(theater);
    }

    /**
     * Positional insert with the same rule as the other index overloads: the index may not exceed
     * the current size.
     */
    public void addTheater(int index, Theater theater) {
        if (this.theaters == null) {
            this.theaters = new ArrayList<Theater>();
        }
        this.theaters.add(index, theater);
    }

    public ArrayList<Movie> getMovies() {
        return movies;
    }

    public void setMovies(ArrayList<Movie> movies) {
        this.movies = movies;
    }

    public void addMovie(Movie movie) {
        if (this.movies == null) {
            this.movies = new ArrayList<Movie>();
        }
        this.movies.add(movie);
    }

    /**
     * Positional insert for movies, under the same index rule.
     */
    public void addMovie(int index, Movie movie) {
        if (this.movies == null) {
            this.movies = new ArrayList<Movie>();
        }
        this.movies.add(index, movie);
    }
    
    public boolean featuresComments() {
        // Comments are featured when a Reviews object exists and its access mode is anything other
        // than none.
        return comments != null && comments.getAccess() != Reviews.Access.none;
    }
    
    /**
     * Needs comments to be featured and a total above zero. For example, access open with total 0
     * gives false.
     */
    public boolean hasComments() {
        return featuresComments() && comments.getTotal() > 0;
    }

    public Reviews getComments() {
        return comments;
    }

    public void setComments(Reviews reviews) {
        this.comments = reviews;
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<Document> documents) {
        this.documents = documents;
    }

    public void addDocument(Document document) {
        if (this.documents == null) {
            this.documents = new ArrayList<Document>();
        }
        this.documents.add(document);
    }

    /**
     * Positional insert for documents, under the same index rule as the other overloads.
     */
    public void addDocument(int index, Document document) {
        if (this.documents == null) {
            this.documents = new ArrayList<Document>();
        }
        this.documents.add(index, document);
    }
    
    /**
     * A non-empty dates list, as judged by Utils.isNotEmpty, is one of the hasDetail terms.
     */
    public boolean hasDates() {
        return Utils.isNotEmpty(this.dates);
    }

    public ArrayList<Date> getDates() {
        return this.dates;
    }

    public void setDates(ArrayList<Date> dates) {
        this.dates = dates;
    }

    public void addDate(Date item) {
        if (this.dates == null) {
            this.dates = new ArrayList<Date>();
        }
        this.dates.add(item);
    }

    public ArrayList<Filter> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<Filter> filters) {
        this.filters = filters;
    }

    public void addFilter(Filter filter) {
        if (this.filters == null) {
            this.filters = new ArrayList<Filter>();
        }
        this.filters.add(filter);
    }
    
    public ArrayList<Filter> getServiceFilters() {
        return serviceFilters;
    }

    public void setServiceFilters(ArrayList<Filter> filters) {
        this.serviceFilters = filters;
    }

    public void addServiceFilter(Filter filter) {
        if (this.serviceFilters == null) {
            this.serviceFilters = new ArrayList<Filter>();
        }
        this.serviceFilters.add(filter);
    }

    public ArrayList<FullResult> getBranches() {
        return branches;
    }

    public void setBranches(ArrayList<FullResult> branches) {
        this.branches = branches;
    }

    public void addBranch(FullResult branch) {
        if (this.branches == null) {
            this.branches = new ArrayList<FullResult>();
        }
        this.branches.add(branch);
    }

    public ArrayList<FullResult> getDeals() {
        return deals;
    }

    public void setDeals(ArrayList<FullResult> deals) {
        this.deals = deals;
    }

    public void addDeal(FullResult deal) {
        if (this.deals == null) {
            this.deals = new ArrayList<FullResult>();
        }
        this.deals.add(deal);
    }
    
    public FullResult getMain() {
        return main;
    }

    public void setMain(FullResult main) {
        this.main = main;
    }

    public ArrayList<String> getPdfs() {
        return pdfs;
    }

    public void setPdfs(ArrayList<String> pdfs) {
        this.pdfs = pdfs;
    }
    
    public void addPdf(String pdf) {
        if (this.pdfs == null) {
            this.pdfs = new ArrayList<String>();
        }
        this.pdfs.add(pdf);
    }
    
    @Deprecated
    public String getMinisito() {
        return minisito;
    }

    @Deprecated
    public void setMinisito(String minisito) {
        this.minisito = minisito;
    }

    @Deprecated
    public String getBgcolor() {
        return bgcolor;
    }

    @Deprecated
    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    @Deprecated
    public String getComune() {
        return comune;
    }

    @Deprecated
    public void setComune(String comune) {
        this.comune = comune;
    }

    @Deprecated
    public String getProvincia() {
        return provincia;
    }

    @Deprecated
    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    @Deprecated
    public String getWww() {
        return www;
    }

    @Deprecated
    public void setWww(String www) {
        this.www = www;
    }

    @Deprecated
    public String getImmagine() {
        return immagine;
    }

    @Deprecated
    public void setImmagine(String immagine) {
        this.immagine = immagine;
    }

    @Deprecated
    public RichCard getImage() {
        return image;
    }

    @Deprecated
    public void setImage(RichCard image) {
        this.image = image;
    }

    @Deprecated
    public Video getVideo() {
        return video;
    }

    @Deprecated
    public void setVideo(Video video) {
        this.video = video;
    }
    
    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    /**
     * Passes this record's inherited longitude and latitude first and the arguments second, in
     * longitude-then-latitude order, to Geo.getDistance, and returns its int result unchanged.
     */
    public int getDistanceFrom(Float longitude, Float latitude) {
        return Geo.getDistance(getLongitude(), getLatitude(), longitude, latitude);
    }

    /**
     * Returns the same field as getSocialNetworks; the two accessor pairs are interchangeable.
     */
    public ArrayList<SocialNetwork> getSocial() {
        return social;
    }

    public void setSocial(ArrayList<SocialNetwork> social) {
        this.social = social;
    }

    public String getOpecId() {
        return opecId;
    }

    public void setOpecId(String opecId) {
        this.opecId = opecId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Boolean getIsCustomer() {
        return isCustomer;
    }

    public void setIsCustomer(Boolean isCustomer) {
        this.isCustomer = isCustomer;
    }

    public Boolean getIsObscured() {
        return isObscured;
    }

    public void setIsObscured(Boolean isObscured) {
        this.isObscured = isObscured;
    }

    public Boolean getIsCommentable() {
        return isCommentable;
    }

    public void setIsCommentable(Boolean isCommentable) {
        this.isCommentable = isCommentable;
    }

    public Boolean getHasPicturesEnabled() {
        return hasPicturesEnabled;
    }

    public void setHasPicturesEnabled(Boolean hasPicturesEnabled) {
        this.hasPicturesEnabled = hasPicturesEnabled;
    }

    public Boolean getHasQuotesEnabled() {
        return hasQuotesEnabled;
    }

    public void setHasQuotesEnabled(Boolean hasQuotesEnabled) {
        this.hasQuotesEnabled = hasQuotesEnabled;
    }

    public Boolean getAllowMails() {
        return allowMails;
    }

    public void setAllowMails(Boolean allowMails) {
        this.allowMails = allowMails;
    }
    
    public ArrayList<String> getCustomerOpenings() {
        return customerOpenings;
    }

    public void setCustomerOpenings(ArrayList<String> openings) {
        this.customerOpenings = openings;
    }
    
    public ArrayList<Action> getButtons() {
        return buttons;
    }
    
    /**
     * Creates the list on the first button and appends in call order.
     */
    public void addButton(Action button) {
        if(buttons == null) buttons = new ArrayList<Action>();
        buttons.add(button);
    }
    
    public void setButtons(ArrayList<Action> buttons) {
        this.buttons = buttons;
    }
    
    public Boolean getIsGcTopM() {
        return isGcTopM;
    }

    public void setIsGcTopM(Boolean isGcTopM) {
        this.isGcTopM = isGcTopM;
    }

    public Boolean getIsGcTopMBranch() {
        return isGcTopMBranch;
    }

    public void setIsGcTopMBranch(Boolean isGcTopMBranch) {
        this.isGcTopMBranch = isGcTopMBranch;
    }

    public String getDetailLogo() {
        return detailLogo;
    }

    public void setDetailLogo(String detailLogo) {
        this.detailLogo = detailLogo;
    }

    /**
     * Returns the primitive field directly, so an absent element reads as false.
     */
    public boolean hasVirtualTour() {
        return hasVirtualTour;
    }

    public void setHasVirtualTour(boolean hasVirtualTour) {
        this.hasVirtualTour = hasVirtualTour;
    }

    public boolean hasFbFanPage() {
        return hasFbFanPage;
    }

    public void setHasFbFanPage(boolean hasFbFanPage) {
        this.hasFbFanPage = hasFbFanPage;
    }

    public boolean hasEcommerce() {
        return hasEcommerce;
    }

    public void setHasEcommerce(boolean hasEcommerce) {
        this.hasEcommerce = hasEcommerce;
    }

    public boolean hasWww() {
        return hasWww;
    }

    public void setHasWww(boolean hasWww) {
        this.hasWww = hasWww;
    }

    public boolean hasIol() {
        return hasIol;
    }

    public void setHasIol(boolean hasIol) {
        this.hasIol = hasIol;
    }

    public String getFeaturedMobileTopUrl() {
        return featuredMobileTopUrl;
    }

    public void setFeaturedMobileTopUrl(String featuredMobileTopUrl) {
        this.featuredMobileTopUrl = featuredMobileTopUrl;
    }

    /**
     * Getter for the unannotated boolean field; it can disagree with hasVisualSite(), which looks
     * at the visualsite string.
     */
    public boolean isHasVisualSite() {
        return hasVisualSite;
    }

    public void setHasVisualSite(boolean hasVisualSite) {
        this.hasVisualSite = hasVisualSite;
    }

    /**
     * Holds one constant of the triple-based enum; its label and data counterparts are kept in the
     * two string fields, not derived here.
     */
    public MobileTopUrlType getMobileTopUrlType() {
        return mobileTopUrlType;
    }

    public void setMobileTopUrlType(MobileTopUrlType mobileTopUrlType) {
        this.mobileTopUrlType = mobileTopUrlType;
    }

    public String getMobileTopUrlLabel() {
        return mobileTopUrlLabel;
    }

    public void setMobileTopUrlLabel(String mobileTopUrlLabel) {
        this.mobileTopUrlLabel = mobileTopUrlLabel;
    }

    public String getMobileTopUrlData() {
        return mobileTopUrlData;
    }

    public void setMobileTopUrlData(String mobileTopUrlData) {
        this.mobileTopUrlData = mobileTopUrlData;
    }
}
