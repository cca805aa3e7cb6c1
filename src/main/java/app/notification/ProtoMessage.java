package app.notification;

import java.io.IOException;

public final class ProtoMessage extends MessageBase {

    private boolean hasName;
    private String name_ = "";

    public String getName() {
        return name_;
    }

    private boolean hasPageNumber;
    private int pageNumber_ = 0;

    public int getPageNumber() {
        return pageNumber_;
    }

    private int memoizedSize = -1;

    @Override
    public MessageBase mergeFrom(CodedReader _input_)  {
        while (true) {
            int tag = _input_.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                case 8: {
                    int n = _input_.readInt32();
                    {
                        hasPageNumber = true;
                        pageNumber_ = n;
                    }
                    break;
                }
                case 18: {
                    String s = _input_.readString();
                    {
                        hasName = true;
                        name_ = s;
                    }
                    break;
                }
                default: {
                    if (!_input_.skipField(tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Serialize this message to the given stream.
     *
     * @param _output_ The stream into which the message should be serialized.
     */
    @Override
    public void writeTo(CodedWriter _output_) throws IOException {
        if (hasPageNumber) {
            _output_.writeInt32(1, pageNumber_);
        }
        if (hasName) {
            _output_.writeString(2, name_);
        }
    }

    /**
     * Compute the size of this message in bytes.
     *
     * <p>The result is cached and returned by {@link #getSerializedSize}.
     */
    @Override
    public int computeSize() {
        int size = 0;
        if (hasPageNumber) {
            size += CodedWriter.computeInt32Size(1, pageNumber_);
        }
        if (hasName) {
            size += CodedWriter.computeStringSize(2, name_);
        }
        memoizedSize = size;
        return size;
    }

    /**
     * Get the number of bytes required to encode this message. This is
     * computed lazily and cached.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size < 0) {
            size = computeSize();
        }
        return size;
    }
}
