/*
 * Serializable holder for one list entry: a content string, a meta string, an optional file name
 * and file info, and a selection flag. Each field can be read or replaced through its own getter
 * and setter.
 */
package beldevel.com.supact;

import java.io.Serializable;

public class CustomListObject implements Serializable {
    private String textContent = null;
    /**
     * Starts as an empty string, and the one-argument constructor keeps it that way; the other
     * constructors store whatever they are passed, null included.
     */
    private String textMeta = "";
    private String fullFileName = null;
    /**
     * No constructor sets this, so it stays null until setFileInfo is called.
     */
    private String fileInfo = null;
    /**
     * False for every new object until setSelected changes it.
     */
    private boolean isSelected = false;

    public CustomListObject( String textContent ) {
        this.textContent = textContent;
        this.textMeta = "";
    }

    public CustomListObject( String textContent
                           , String textMeta ) {
        this.textContent = textContent;
        this.textMeta = textMeta;
    }


    /**
     * Only this constructor fills fullFileName; the others leave it null.
     */
    public CustomListObject( String textContent
                           , String textMeta
                           , String fullFileName ) {
        this.textContent = textContent;
        this.textMeta = textMeta;
        this.fullFileName = fullFileName;
    }

    public void setTextContent( String textContent ) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextMeta( String textMeta ) {
        this.textMeta = textMeta;
    }

    public String getTextMeta() {
        return textMeta;
    }

    public void setFullFileName( String fullFileName ) {
        this.fullFileName = fullFileName;
    }

    public String getFullFileName() {
        return this.fullFileName;
    }

    public void setFileInfo( String fileInfo ) {
        this.fileInfo = fileInfo;
    }

    public String getFileInfo() {
        return this.fileInfo;
    }

    public void setSelected( boolean isSelected ) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }
}
