/*
 * A message with six optional string fields that are parsed from and written to a protobuf-style
 * tagged encoding. Each field has a presence flag. The flag is set by parsing or by a setter, and
 * it decides whether the field is written and counted in the size. The encoded size is cached
 * after it is first computed.
 */
package app.notification;

import java.io.IOException;

public final class StringFieldsMessage extends MessageBase {

    private boolean hasLabel;
    private String label = "";

    private boolean hasSummary;
    private String summary = "";

    private boolean hasDetail;
    private String detail = "";

    private boolean hasLink;
    private String link = "";

    private boolean hasIconUrl;
    private String iconUrl = "";

    private boolean hasFooter;
    private String footer = "";


    @Override
    public MessageBase mergeFrom(CodedReader codedReader) {

        while (true) {
            int tag = codedReader.readTag();
            switch (tag) {
                // Unknown tag. If skipField reports that the field cannot be skipped, control
                // falls through to case 0 and parsing stops with the fields read so far.
                default: {
                    // unknown field: skip it, or stop when it cannot be skipped
                    if (codedReader.skipField(tag))
                        continue;
                }
                // A tag of 0 is taken as end of input.
                case 0:
                {
                    return this;
                }

                // 10 = (1 << 3) | 2, meaning field number 1 with the length-delimited wire type.
                // This matches writeString(1, ...) in writeTo. The other cases follow the same
                // pattern, for example 50 = (6 << 3) | 2.
                case 10:
                {
                    hasLabel = true;
                    label = codedReader.readString();
                    break;
                }
                case 18:
                {
                    hasSummary = true;
                    summary = codedReader.readString();
                    break;
                }
                case 26:
                {
                    hasDetail = true;
                    detail = codedReader.readString();
                    break;
                }
                case 34:
                {
                    hasLink = true;
                    link = codedReader.readString();
                    break;
                }
                case 42:
                {
                    hasIconUrl = true;
                    iconUrl = codedReader.readString();
                    break;
                }
                case 50:
                {
                    hasFooter = true;
                    footer = codedReader.readString();
                    break;
                }
            }
        }
    }

    @Override
    public void writeTo(CodedWriter codedWriter)
            throws IOException
    {
        // Presence flags, not string contents, decide output. A field set to "" is still written,
        // and a field never set is left out.
        if(hasLabel)
            codedWriter.writeString(1, label);
        if(hasSummary)
            codedWriter.writeString(2, summary);
        if(hasDetail)
            codedWriter.writeString(3, detail);
        if(hasLink)
            codedWriter.writeString(4, link);
        if(hasIconUrl)
            codedWriter.writeString(5, iconUrl);
        if(hasFooter)
            codedWriter.writeString(6, footer);
    }

    /**
     * -1 marks the size as not yet computed.
     */
    private int memoizedSize = -1;

    @Override
    public int computeSize()
    {
        int hint = 0;
        if(hasLabel)
            hint += CodedWriter.computeStringSize(1, label);
        if(hasSummary)
            hint += CodedWriter.computeStringSize(2, summary);
        if(hasDetail)
            hint += CodedWriter.computeStringSize(3, detail);
        if(hasLink)
            hint += CodedWriter.computeStringSize(4, link);
        if(hasIconUrl)
            hint += CodedWriter.computeStringSize(5, iconUrl);
        if(hasFooter)
            hint += CodedWriter.computeStringSize(6, footer);
        memoizedSize = hint;
        return hint;
    }

    /**
     * Returns the cached size once it exists. Calling computeSize() directly recomputes the size
     * from the current fields and stores the new value.
     */
    @Override
    public int getSerializedSize()
    {
        if(memoizedSize < 0)
            computeSize();
        return memoizedSize;
    }


    /**
     * Each setter marks its field present and returns this, so calls can be chained.
     */
    public  StringFieldsMessage setLabel(String label) {
        hasLabel = true;
        this.label = label;
        return this;
    }

    public  StringFieldsMessage setSummary(String summary) {
        hasSummary = true;
        this.summary = summary;
        return this;
    }

    public  StringFieldsMessage setDetail(String detail) {
        hasDetail = true;
        this.detail = detail;
        return this;
    }

    public  StringFieldsMessage setLink(String link) {
        hasLink = true;
        this.link = link;
        return this;
    }

    public  StringFieldsMessage setIconUrl(String iconUrl) {
        hasIconUrl = true;
        this.iconUrl = iconUrl;
        return this;
    }

    public  StringFieldsMessage setFooter(String footer) {
        hasFooter = true;
        this.footer = footer;
        return this;
    }
}
