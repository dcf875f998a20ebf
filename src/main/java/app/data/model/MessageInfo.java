package app.data.model;

import java.util.Date;

/**
 * Data model representing information about a message.
 * This class stores the message's title, version, comment, date, author and size.
 */
public class MessageInfo {

    /**
     * The title of the message.
     */
    String title;

    /**
     * The version of the message.
     */
    int version;

    /**
     * The comment associated with the message.
     */
    String comment;

    /**
     * The date of the message.
     */
    Date date;

    /**
     * The name or identifier of the author of the message.
     */
    String author;

    /**
     * The width of the message content.
     */
    int width;

    /**
     * The height of the message content.
     */
    int height;

    /**
     * Retrieves the comment associated with the message.
     * @return The comment associated with the message.
     */
    public String getComment() {
        // Returns the stored reference as is, which may be null when no comment has been set.
        return comment;
    }

    /**
     * Does nothing; the value is ignored.
     * @param value An unused parameter.
     */
    public void setPlaceholder(int value) {

    }

    /**
     * Sets the comment associated with the message.
     * @param comment The new comment to be set for the message.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Retrieves the title of the message.
     * @return The title of the message.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title of the message.
     * @param title The new title of the message.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Retrieves the version number of the message.
     * @return The version number of the message.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Sets the version number of the message.
     * @param version The new version number of the message.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Retrieves the date of the message.
     * @return The date of the message.
     */
    public Date getDate() {
        // Returns the same Date instance that was stored, so a caller changing it also changes
        // this message's date.
        return date;
    }

    /**
     * Sets the date associated with the message.
     * @param date The new date of the message.
     */
    public void setDate(Date date) {
        // Keeps the given Date reference without copying it. Later changes to that object by the
        // caller show through getDate.
        this.date = date;
    }

    /**
     * Retrieves the width of the message content.
     * @return The width of the message content.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the width of the message content.
     * @param width The new width of the message content.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Retrieves the height of the message content.
     * @return The height of the message content.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the height of the message content.
     * @param height The new height of the message content.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Retrieves the name or identifier of the author of the message.
     * @return The author of the message.
     */
    public String getAuthor() {
        return author;
    }

    /**
     * Sets the name or identifier of the author of the message.
     * @param author The new author of the message.
     */
    public void setAuthor(String author) {
        this.author = author;
    }
}
