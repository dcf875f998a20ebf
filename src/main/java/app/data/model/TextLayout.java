/*
 * Holds one block of layout data: a set of text slots, a set of float measurements, a style and a
 * page index, and turns the non-empty text slots into CartItem elements. getTextFields and
 * getNumericFields each return 25 values in a fixed order, and toElements and toElementMap walk
 * both lists together by index, so the text at position i is paired with the float at position i.
 * All other members are plain getters and setters with no checks. The conversion methods build
 * fresh lists on every call, so a setter affects only elements built after it runs.
 */
package app.data.model;

import app.util2.TextUtils2;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TextLayout {

    /**
     * fontFamily, altText and tooltip are in neither getTextFields nor getNumericFields, so they
     * never reach an element and are read only through their getters.
     */
    private String fontFamily;
    /**
     * The same style string is passed to every element that toElements or toElementMap creates.
     */
    private String style;

    /**
     * line1 to line4 sit at positions 5 to 8 of getTextFields, so they pair with height,
     * paddingLeft, paddingTop and paddingRight in the numeric list.
     */
    private String line1   ;
    private String line2   ;
    private String line3   ;
    private String line4   ;
    private String caption;
    private String subtitle;
    private String footer;
    private String logo;
    private String header;
    private String icon;
    private String note;
    private String link;
    private String tag;
    private String code;
    private String label;
    private String summary;
    private String hint;
    private String source;
    private String target;
    private String owner;
    private String extra;
    private String comment;
    private String remark;
    private String altText;
    private String tooltip;
    private String author;
    private String title;

    /**
     * The bounds and size floats fill positions 0 to 5 of getNumericFields. They pair with title,
     * author, logo, header, icon and line1 in that order.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    private float width;
    private float height;

    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;

    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;

    private float spacing;
    private float lineSpacing;
    private float  scaleX;
    private float  scaleY;
    private float  rotation;
    private float  opacity;
    private float  weight;
    private float  fontSize;
    private float  lineHeight;
    private float  letterSpacing;
    private float  verticalOffset;
    private float  indent;

    /**
     * zIndex, depth, rowIndex, pageCount and timestamp appear in neither list. pageIndex is the
     * only int that the conversion methods pass on to elements.
     */
    private int zIndex;
    private int depth;

    private int rowIndex;
    private int pageIndex;
    private int pageCount;
    private long timestamp;


    /**
     * Returns exactly 25 entries in a fixed order that differs from the declaration order
     * (caption, subtitle and footer come last). Null slots are kept rather than skipped, so the
     * size never changes and index i always means the same field. Any edit here must be mirrored
     * in getNumericFields. Otherwise the pairing shifts, and a shorter numeric list makes the
     * loops throw IndexOutOfBoundsException.
     */
    public ArrayList<String> getTextFields(){

        ArrayList<String> fieldList = new ArrayList<String>();

        fieldList.add(title);
        fieldList.add(author);
        fieldList.add(logo);

        fieldList.add(header);
        fieldList.add(icon);
    
        fieldList.add(line1);
        fieldList.add(line2);
        fieldList.add(line3);
        fieldList.add(line4);

        fieldList.add(note);
        fieldList.add(link);

        fieldList.add(tag);
        fieldList.add(code);

        fieldList.add(label);
        fieldList.add(summary);
        fieldList.add(hint);

        fieldList.add(source);
        fieldList.add(target);
        fieldList.add(owner);
        fieldList.add(extra);
        fieldList.add(comment);
        fieldList.add(remark);

        fieldList.add(caption);
        fieldList.add(subtitle);   
        fieldList.add(footer);  

        return fieldList;
    }

    /**
     * Returns 25 boxed floats in the order that pairs them with getTextFields. For example, title
     * pairs with left, comment with fontSize, and footer with indent. A float that was never set
     * contributes 0.0.
     */
    public ArrayList<Float> getNumericFields(){

        ArrayList<Float> fieldList = new ArrayList<Float>();

        fieldList.add(left);
        fieldList.add(top);
        fieldList.add(right);
        fieldList.add(bottom);
        fieldList.add(width);
        fieldList.add(height);

        fieldList.add(paddingLeft);
        fieldList.add(paddingTop);
        fieldList.add(paddingRight);

        fieldList.add(marginLeft);
        fieldList.add(marginTop);
        fieldList.add(marginRight);
        fieldList.add(marginBottom);

        fieldList.add(spacing);
        fieldList.add(lineSpacing);
        fieldList.add( scaleX);
        fieldList.add( scaleY);
        fieldList.add(rotation);
        fieldList.add(opacity);
        fieldList.add(weight);
        fieldList.add(fontSize);
        fieldList.add(lineHeight);
        fieldList.add(  letterSpacing);
        fieldList.add(  verticalOffset);
        fieldList.add(  indent);   

        return fieldList;
    }

    
    /**
     * Builds one element per non-empty text slot, in getTextFields order. Each element gets the
     * slot's text, the float at the same index, the page index, the style and the caller's
     * elementIndex. For example, if only title and note are set, the result has two elements:
     * title with left, and note with marginLeft.
     */
    public ArrayList<CartItem> toElements(boolean imgCover, int elementIndex){

        ArrayList<CartItem> elements = new ArrayList<CartItem>();

        ArrayList<String> strings = this.getTextFields();
        ArrayList<Float> floats = this.getNumericFields();

        CartItem element;
        int len = strings.size();

        for (int i = 0; i < len; ++i) {

            // notEmpty rejects only null and "". A whitespace-only string still produces an
            // element.
            if (TextUtils2.notEmpty(strings.get(i))) {
                // The flag is true only for index 0, the title slot, and only when imgCover is
                // set. If the title is empty, no element in the result carries it.
                element = new CartItem(0, 0, 0, this.getPageIndex(), strings.get(i), floats.get(i), "N", this.getStyle(), i == 0 && imgCover, elementIndex);
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * Same pairing and filtering as toElements, but the elements are keyed by their text and the
     * last constructor argument is fixed at 0. If two slots hold the same text, the later element
     * replaces the earlier value, and LinkedHashMap keeps the key at its first insertion position.
     * The map can therefore be smaller than the list from toElements.
     */
    public LinkedHashMap<String, CartItem> toElementMap(boolean imgCover) {

        LinkedHashMap<String, CartItem> elements = new LinkedHashMap<String, CartItem>();

        ArrayList<String> strings = this.getTextFields();
        ArrayList<Float> floats = this.getNumericFields();

        CartItem element;
        int len = strings.size();

        for (int i = 0; i < len; ++i) {

            if (TextUtils2.notEmpty(strings.get(i))) {
                element = new CartItem(0, 0, 0, this.getPageIndex(), strings.get(i), floats.get(i), "N", this.getStyle(), i == 0 && imgCover, 0);
                elements.put(strings.get(i), element);
            }
        }
        return elements;
    }

    public String getStyle() {
        return style;
    }

    public float getLeft() {
        return left;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public float getSpacing() {
        return spacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getTop() {
        return top;
    }

    public float getWeight() {
        return weight;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }

    public float getIndent() {
        return indent;
    }

    public int getZIndex() {
        return zIndex;
    }

    public float getRight() {
        return right;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getBottom() {
        return bottom;
    }

    public int getDepth() {
        return depth;
    }

    public float getWidth() {
        return width;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Read by both conversion methods and copied into every element they build.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public String getTitle() {
        return title;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public String getNote() {
        return note;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public String getLink() {
        return link;
    }

    public String getTag() {
        return tag;
    }

    public String getAltText() {
        return altText;
    }

    public String getCode() {
        return code;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getLabel() {
        return label;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getSummary() {
        return summary;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getHint() {
        return hint;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String getOwner() {
        return owner;
    }

    public String getAuthor() {
        return author;
    }

    public String getExtra() {
        return extra;
    }

    public String getComment() {
        return comment;
    }

    public String getRemark() {
        return remark;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public String getLine4() {
        return line4;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public String getLogo() {
        return logo;
    }

    public String getHeader() {
        return header;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The new style applies to elements built by later calls to toElements or toElementMap.
     */
    public void setStyle(String value) {
         this.style = value;
    }

    public void setLeft(float value) {
         this.left = value;
    }

    public void setMarginLeft(float value) {
         this.marginLeft = value;
    }

    public void setMarginTop(float value) {
         this.marginTop = value;
    }

    public void setMarginRight(float value) {
         this.marginRight = value;
    }

    public void setMarginBottom(float value) {
         this.marginBottom = value;
    }

    public void setSpacing(float value) {
         this.spacing = value;
    }

    public void setLineSpacing(float value) {
         this.lineSpacing = value;
    }

    public void setScaleX(float value) {
         this.scaleX = value;
    }

    public void setScaleY(float value) {
         this.scaleY = value;
    }

    public void setRotation(float value) {
         this.rotation = value;
    }

    public void setOpacity(float value) {
         this.opacity = value;
    }

    public void setTop(float value) {
         this.top = value;
    }

    public void setWeight(float value) {
         this.weight = value;
    }

    public void setFontSize(float value) {
         this.fontSize = value;
    }

    public void setLineHeight(float value) {
         this.lineHeight = value;
    }

    public void setLetterSpacing(float value) {
         this.letterSpacing = value;
    }

    public void setVerticalOffset(float value) {
         this.verticalOffset = value;
    }

    public void setIndent(float value) {
         this.indent = value;
    }

    public void setZIndex(int value) {
         this.zIndex = value;
    }

    public void setRight(float value) {
         this.right = value;
    }

    public void setTimestamp(long value) {
         this.timestamp = value;
    }

    public void setBottom(float value) {
         this.bottom = value;
    }

    public void setDepth(int value) {
         this.depth = value;
    }

    public void setWidth(float value) {
         this.width = value;
    }

    public void setRowIndex(int value) {
         this.rowIndex = value;
    }

    public void setHeight(float value) {
         this.height = value;
    }

    /**
     * Elements built after this call carry the new page index. Elements already returned are not
     * touched by this object.
     */
    public void setPageIndex(int value) {
         this.pageIndex = value;
    }

    public void setPaddingLeft(float value) {
         this.paddingLeft = value;
    }

    public void setTitle(String value) {
         this.title = value;
    }

    public void setPaddingTop(float value) {
         this.paddingTop = value;
    }

    public void setNote(String value) {
         this.note = value;
    }

    public void setPaddingRight(float value) {
         this.paddingRight = value;
    }

    public void setLink(String value) {
         this.link = value;
    }

    public void setTag(String value) {
         this.tag = value;
    }

    /**
     * altText is excluded from getTextFields, so setting it never adds an element.
     */
    public void setAltText(String value) {
         this.altText = value;
    }

    public void setCode(String value) {
         this.code = value;
    }

    public void setPageCount(int value) {
         this.pageCount = value;
    }

    public void setLabel(String value) {
         this.label = value;
    }

    /**
     * Like altText, tooltip is kept only for its getter and is never turned into an element.
     */
    public void setTooltip(String value) {
         this.tooltip = value;
    }

    public void setSummary(String value) {
         this.summary = value;
    }

    public void setFontFamily(String value) {
         this.fontFamily = value;
    }

    public void setHint(String value) {
         this.hint = value;
    }

    public void setSource(String value) {
         this.source = value;
    }

    public void setTarget(String value) {
         this.target = value;
    }

    public void setOwner(String value) {
         this.owner = value;
    }

    public void setAuthor(String value) {
         this.author = value;
    }

    public void setExtra(String value) {
         this.extra = value;
    }

    public void setComment(String value) {
         this.comment = value;
    }

    public void setRemark(String value) {
         this.remark = value;
    }

    public void setCaption(String value) {
         this.caption = value;
    }

    public void setSubtitle(String value) {
         this.subtitle = value;
    }

    public void setFooter(String value) {
         this.footer = value;
    }

    public void setLogo(String value) {
         this.logo = value;
    }

    public void setHeader(String value) {
         this.header = value;
    }

    public void setIcon(String value) {
         this.icon = value;
    }

    /**
     * line1 is slot 5 in getTextFields. A non-empty value becomes an element paired with the
     * height value.
     */
    public void setLine1(String value) {
         this.line1 = value;
    }

    public void setLine2(String value) {
         this.line2 = value;
    }

    public void setLine3(String value) {
         this.line3 = value;
    }

    public void setLine4(String value) {
         this.line4 = value;
    }

}
