/*
 * Plain data holder for one film: each field is a String set and read through a matching setter
 * and getter, with no validation, parsing or defaults. Values such as price, year, duration and
 * dates stay as text, and any field never set reads back as null. The list adapter reads title,
 * poster name, quality, pricing and product code from it when binding a row.
 */
package app.films;

/**
 * Holds one film's fields.
 */
public class FilmItem {

    /**
     * All fields start null; setters overwrite with whatever is passed, including null or empty
     * strings.
     */
    private String releaseDate;

    private String expiry;
    private String imageUrl;
    private String trailerUrl;
    private String title;
    private String watchLink;
    private String link;
    private String source;
    private String quality;
    private String status;
    private String pricing;
    private String year;
    private String actors;
    private String price;
    private String duration;
    private String synopsis;
    private String description;
    private String referralCode;
    private String category;
    private String pcode;
    private String filmId;
    private String posterName;
    private String phone;
    private String director;

    public void setImageUrl(String value){
        imageUrl = value;
    }

    public void setTrailerUrl(String value){
        trailerUrl = value;
    }

    public void setActors(String value){
        actors = value;
    }

    public void setPcode(String value){
        pcode = value;
    }

    public void setCategory(String value){
        category = value;
    }

    public void setTitle(String value){
        title = value;
    }

    public void setFilmId(String value){
        filmId = value;
    }

    public void setPricing(String value){
        pricing = value;
    }

    public void setDuration(String value){
        duration = value;
    }

    public void setYear(String value){
        year = value;
    }

    public void setDirector(String value){
        director = value;
    }

    public void setPrice(String value){
        price = value;
    }

    public void setReferralCode(String value){
        referralCode = value;
    }

    public void setDescription(String value){
        description = value;
    }

    public void setSynopsis(String value){
        synopsis = value;
    }

    public void setReleaseDate(String value){
        releaseDate = value;
    }

    public void setQuality(String value){
        quality = value;
    }

    public void setPhone(String value){
        phone = value;
    }

    public void setStatus(String value){
        status = value;
    }

    public void setExpiry(String value){
        expiry = value;
    }

    public void setSource(String value){
        source = value;
    }

    public void setWatchLink(String value){
        watchLink = value;
    }

    public void setLink(String value){
        link = value;
    }

    public void setPosterName(String value){
        posterName = value;
    }

    public String getLink(){
        return link;
    }
    /**
     * Must be non-null when a row is bound: the adapter calls replace on it to strip spaces, then
     * appends .png or .jpg to form the poster address, e.g. My Film becomes MyFilm.png.
     */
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

    /**
     * The adapter shows this code in the row, then checks it for HBL or HBV to pick a content mode
     * and strips every _1 to form the product code.
     */
    public String getPcode(){
        return pcode;
    }

    public String getCategory(){
        return category;
    }

    /**
     * The row shows this title; click handlers later copy it from the row's text view into the
     * application object as the film name.
     */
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
        return director;
    }

    public String getPrice(){
        return price;
    }

    public String getReferralCode(){
        return referralCode;
    }

    public String getDescription(){
        return description;
    }
    public String getSynopsis(){
        return synopsis;
    }

    public String getReleaseDate(){
        return releaseDate;
    }

    /**
     * Shown as-is in the row's quality text view.
     */
    public String getQuality(){
        return quality;
    }

    public String getPhone(){
        return phone;
    }

    public String getStatus(){
        return status;
    }

    public String getExpiry(){
        return expiry;
    }

    public String getSource(){
        return source;
    }
    public String getWatchLink(){
        return watchLink;
    }
}
