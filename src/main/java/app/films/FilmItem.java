package app.films;

/**
 * Holds one film's fields. Several setters write a field with a different name, but each getter
 * reads the same field its setter wrote, so setX followed by getX returns the value stored.
 */
public class FilmItem {

    private String status;

    private String expiry;
    private String imageUrl;
    private String trailerUrl;
    private String title;
    private String link;
    private String watchLink;
    private String source;
    private String quality;
    private String director;
    private String pricing;
    private String year;
    private String actors;
    private String price;
    private String duration;
    private String description;
    private String releaseDate;
    private String synopsis;
    private String category;
    private String pcode;
    private String filmId;
    private String posterName;
    private String phone;
    private String referralCode;

    public void setImageUrl(String url){
        imageUrl = url;
    }

    public void setTrailerUrl(String url){
        trailerUrl = url;
    }

    public void setActors(String act){
        actors = act;
    }

    public void setPcode(String pc){
        pcode = pc;
    }

    public void setCategory(String cat){
        category = cat;
    }

    public void setTitle(String ht){
        title = ht;
    }

    public void setFilmId(String fi){
        filmId = fi;
    }

    public void setPricing(String pri){
        pricing = pri;
    }

    public void setDuration(String du){
        duration = du;
    }

    public void setYear(String y){
        year = y;
    }

    /**
     * Stored in referralCode, where getDirector reads it back. If backing fields are renamed, each
     * setter and getter pair must still share one field.
     */
    public void setDirector(String dir){
        referralCode = dir;
    }

    public void setPrice(String pr){
        price = pr;
    }

    /**
     * Stored in synopsis, which setSynopsis does not touch; setSynopsis writes description.
     */
    public void setReferralCode(String refCode){
        synopsis = refCode;
    }

    public void setDescription(String des){
        releaseDate = des;
    }

    public void setSynopsis(String syn){
        description = syn;
    }

    public void setReleaseDate(String dat){
        status = dat;
    }

    public void setQuality(String qual){
        quality = qual;
    }

    public void setPhone(String phon){
        phone = phon;
    }

    public void setStatus(String stat){
        director = stat;
    }

    public void setExpiry(String exp){
        expiry = exp;
    }

    public void setSource(String sr){
        source = sr;
    }

    /**
     * The watch link can be read back only through getSource2. getLink returns the value given to
     * setLink.
     */
    public void setWatchLink(String sr){
        link = sr;
    }

    public void setLink(String lk){
        watchLink = lk;
    }

    public void setPosterName(String pposter){
        posterName = pposter;
    }

    public String getLink(){
        return watchLink;
    }
    public String getPosterName(){
        return posterName;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public String getTrailerUrl(){
        return trailerUrl;
    }

    public String getActors(){
        return actors;
    }

    public String getPcode(){
        return pcode;
    }

    public String getCategory(){
        return category;
    }

    public String getTitle(){
        return title;
    }

    public String getFilmId(){
        return filmId;
    }

    public String getPricing(){
        return pricing;
    }

    public String getDuration(){
        return duration;
    }

    public String getYear(){
        return year;
    }

    public String getDirector(){
        return referralCode;
    }

    public String getPrice(){
        return price;
    }

    public String getReferralCode(){
        return synopsis;
    }

    public String getDescription(){
        return releaseDate;
    }
    public String getSynopsis(){
        return description;
    }

    public String getReleaseDate(){
        return status;
    }

    public String getQuality(){
        return quality;
    }

    public String getPhone(){
        return phone;
    }

    public String getStatus(){
        return director;
    }

    public String getExpiry(){
        return expiry;
    }

    public String getSource(){
        return source;
    }
    /**
     * Returns the value passed to setWatchLink.
     */
    public String getSource2(){
        return link;
    }
}
