/*
 * A plain holder whose three strings are set only by the constructor and never changed afterwards;
 * getters expose the poster address and the title.
 */
package app.films;

/**
 * One row of the offline list: poster address, file name and a spare text.
 */
public class FilmItem2 {
    private String imageUrl;
    private String title;
    private String extra;

    public FilmItem2(String imageUrl, String title, String extra) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.extra = extra;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
