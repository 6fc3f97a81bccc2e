/*
 * Defines SpeedTestData, an immutable protocol buffer message with eleven optional fields, along
 * with its Builder, a read interface both of them implement, and the static descriptor that
 * describes them. Data comes in through Builder setters followed by build(), or through PARSER,
 * whose parsePartialFrom runs the parsing constructor over a CodedInputStream. It goes out through
 * writeTo, which uses the size memoized by getSerializedSize. The message and the Builder each
 * keep their own bitField0_ with one presence bit per field, and buildPartial and mergeFrom copy
 * values and bits between the two. The outer class's static initializer builds the descriptor and
 * field accessor table that the reflection-based methods read.
 */
package net.gallebex.mobip.probe.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holder for the file-level descriptor and the message types. The private constructor means no
 * instance of it is ever created.
 */
public final class SpeedTest {
    private SpeedTest() {
    }

    /**
     * The body is empty, so this adds nothing to the registry; calling it leaves the registry
     * unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
    }

    /**
     * Immutable once constructed, apart from lazily swapping each string field between its String
     * and ByteString forms. A field counts as set only when its bit in bitField0_ is on; a zero or
     * empty value by itself does not mean the field is absent.
     */
    public static final class SpeedTestData extends
            GeneratedMessage implements
            SpeedTestDataOrBuilder {
        // Use SpeedTestData.newBuilder() to construct.
        private SpeedTestData(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only to create defaultInstance. The string fields stay null until the static block
         * calls initFields on the result.
         */
        private SpeedTestData(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty message: every field is unset and holds its default. mergeFrom compares
         * against it by identity to skip merging.
         */
        private static final SpeedTestData defaultInstance;

        public static SpeedTestData getDefaultInstance() {
            return defaultInstance;
        }

        public SpeedTestData getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Holds fields whose tags this class does not recognise, so that writeTo can write them
         * back out and a parse-then-serialize round trip keeps them.
         */
        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Reads tags until the end of input, storing each known field and marking its presence
         * bit. A field that appears more than once keeps the last value read. Every other tag goes
         * into unknownFields.
         */
        private SpeedTestData(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Run first so that fields absent from the input read as 0 or "" rather than null.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of input. Otherwise the tag is (field number <<
                    // 3) | wire type; for example netType, field 3 with the length-delimited wire
                    // type 2, gives 3 << 3 | 2 = 26.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // parseUnknownField stores the field and returns false on an end-group
                        // tag, which stops the loop. The case labels can appear in any order, so
                        // putting default first does not change matching.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Field 1 with the varint wire type: 1 << 3 | 0 = 8. The presence bit is
                        // set before the read, so a read that throws still leaves the bit on in
                        // the unfinished message.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            cantDataTransferred_ = input.readInt32();
                            break;
                        }
                        case 16: {
                            bitField0_ |= 0x00000002;
                            transferTime_ = input.readInt64();
                            break;
                        }
                        case 26: {
                            bitField0_ |= 0x00000004;
                            // The raw bytes are kept as a ByteString; decoding to a String waits
                            // until getNetType is first called.
                            netType_ = input.readBytes();
                            break;
                        }
                        case 32: {
                            bitField0_ |= 0x00000008;
                            pingTcp_ = input.readInt32();
                            break;
                        }
                        case 40: {
                            bitField0_ |= 0x00000010;
                            pingUdp_ = input.readInt32();
                            break;
                        }
                        case 48: {
                            bitField0_ |= 0x00000020;
                            // readSInt64 undoes the zigzag encoding. Wire value 1 becomes -1 and 2
                            // becomes 1, so small negative coordinates stay short on the wire.
                            latitude_ = input.readSInt64();
                            break;
                        }
                        case 56: {
                            bitField0_ |= 0x00000040;
                            longitude_ = input.readSInt64();
                            break;
                        }
                        case 64: {
                            bitField0_ |= 0x00000080;
                            coordsAccuracy_ = input.readInt32();
                            break;
                        }
                        case 74: {
                            bitField0_ |= 0x00000100;
                            address_ = input.readBytes();
                            break;
                        }
                        case 80: {
                            bitField0_ |= 0x00000200;
                            // The unsigned 64-bit value lands in a signed long, so wire values
                            // above Long.MAX_VALUE come back negative.
                            timestamp_ = input.readUInt64();
                            break;
                        }
                        case 90: {
                            bitField0_ |= 0x00000400;
                            deviceId_ = input.readBytes();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message so that Builder.mergeFrom can keep the fields
                // read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Plain I/O failures from the stream are rethrown as
                // InvalidProtocolBufferException, carrying the same partial message.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // In finally so the unknown fields collected so far are installed whether parsing
                // succeeds or fails.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Reads the descriptor stored by the outer class's static initializer.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return SpeedTest.internal_static_net_gallebex_mobip_protobuf_SpeedTestData_descriptor;
        }

        /**
         * ensureFieldAccessorsInitialized binds the table to this class and its Builder, which the
         * reflective field access in GeneratedMessage requires.
         */
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return SpeedTest.internal_static_net_gallebex_mobip_protobuf_SpeedTestData_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            SpeedTestData.class, SpeedTestData.Builder.class);
        }

        /**
         * Every static parseFrom and parseDelimitedFrom overload goes through this parser. Its
         * parsePartialFrom is simply the parsing constructor; the AbstractParser methods add the
         * input wrapping around it.
         */
        public static Parser<SpeedTestData> PARSER =
                new AbstractParser<SpeedTestData>() {
                    public SpeedTestData parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new SpeedTestData(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<SpeedTestData> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits: field number n uses bit 1 << (n - 1). For example timestamp, field 10, is
         * 0x200, and deviceId, field 11, is 0x400.
         */
        private int bitField0_;
        // optional int32 cantDataTransferred = 1;
        public static final int CANTDATATRANSFERRED_FIELD_NUMBER = 1;
        private int cantDataTransferred_;

        public boolean hasCantDataTransferred() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public int getCantDataTransferred() {
            return cantDataTransferred_;
        }

        // optional int64 transferTime = 2;
        public static final int TRANSFERTIME_FIELD_NUMBER = 2;
        private long transferTime_;

        public boolean hasTransferTime() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public long getTransferTime() {
            return transferTime_;
        }

        // optional string netType = 3;
        public static final int NETTYPE_FIELD_NUMBER = 3;
        /**
         * Holds either a String or a ByteString. The getters below convert between the two forms
         * and cache the result.
         */
        private Object netType_;

        public boolean hasNetType() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * Decodes the bytes as UTF-8. The decoded String replaces the stored bytes only if they
         * are valid UTF-8, so invalid input keeps its original bytes for getNetTypeBytes and
         * writeTo.
         */
        public String getNetType() {
            Object ref = netType_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    netType_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes a cached String as UTF-8 and caches the ByteString in its place, so the next
         * getNetType call decodes again.
         */
        public ByteString
        getNetTypeBytes() {
            Object ref = netType_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                netType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional int32 pingTcp = 4;
        public static final int PINGTCP_FIELD_NUMBER = 4;
        private int pingTcp_;

        public boolean hasPingTcp() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        public int getPingTcp() {
            return pingTcp_;
        }

        // optional int32 pingUdp = 5;
        public static final int PINGUDP_FIELD_NUMBER = 5;
        private int pingUdp_;

        public boolean hasPingUdp() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        public int getPingUdp() {
            return pingUdp_;
        }

        // optional sint64 latitude = 6;
        public static final int LATITUDE_FIELD_NUMBER = 6;
        private long latitude_;

        public boolean hasLatitude() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public long getLatitude() {
            return latitude_;
        }

        // optional sint64 longitude = 7;
        public static final int LONGITUDE_FIELD_NUMBER = 7;
        private long longitude_;

        public boolean hasLongitude() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        public long getLongitude() {
            return longitude_;
        }

        // optional int32 coordsAccuracy = 8;
        public static final int COORDSACCURACY_FIELD_NUMBER = 8;
        private int coordsAccuracy_;

        public boolean hasCoordsAccuracy() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        public int getCoordsAccuracy() {
            return coordsAccuracy_;
        }

        // optional string address = 9;
        public static final int ADDRESS_FIELD_NUMBER = 9;
        /**
         * Same String-or-ByteString storage and caching rules as netType_, for field 9.
         */
        private Object address_;

        public boolean hasAddress() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        /**
         * Caches the decoded String only when the stored bytes are valid UTF-8; otherwise it
         * returns a decoded copy and keeps the bytes.
         */
        public String getAddress() {
            Object ref = address_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    address_ = s;
                }
                return s;
            }
        }

        public ByteString
        getAddressBytes() {
            Object ref = address_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                address_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional uint64 timestamp = 10;
        public static final int TIMESTAMP_FIELD_NUMBER = 10;
        private long timestamp_;

        public boolean hasTimestamp() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }

        public long getTimestamp() {
            return timestamp_;
        }

        // optional string deviceId = 11;
        public static final int DEVICEID_FIELD_NUMBER = 11;
        /**
         * Same String-or-ByteString storage and caching rules as netType_, for field 11.
         */
        private Object deviceId_;

        public boolean hasDeviceId() {
            return ((bitField0_ & 0x00000400) == 0x00000400);
        }

        public String getDeviceId() {
            Object ref = deviceId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    deviceId_ = s;
                }
                return s;
            }
        }

        public ByteString
        getDeviceIdBytes() {
            Object ref = deviceId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                deviceId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Sets every field to its protobuf default. Presence bits are left alone, so fields reset
         * here still count as unset.
         */
        private void initFields() {
            cantDataTransferred_ = 0;
            transferTime_ = 0L;
            netType_ = "";
            pingTcp_ = 0;
            pingUdp_ = 0;
            latitude_ = 0L;
            longitude_ = 0L;
            coordsAccuracy_ = 0;
            address_ = "";
            timestamp_ = 0L;
            deviceId_ = "";
        }

        /**
         * -1 means not yet computed and 1 means initialized. The message has no required fields,
         * so isInitialized sets this to 1 without checking anything.
         */
        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes only the fields whose presence bits are on, in field-number order, each as a tag
         * followed by its value. Unknown fields follow at the end.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Computes and memoizes the total size before any bytes are written; the returned
            // value is not used here.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt32(1, cantDataTransferred_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeInt64(2, transferTime_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                // getNetTypeBytes may replace a cached String with its encoded bytes; the bytes
                // written are the same either way.
                output.writeBytes(3, getNetTypeBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeInt32(4, pingTcp_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeInt32(5, pingUdp_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                // writeSInt64 zigzag-encodes the value, matching the readSInt64 call in the
                // parsing constructor.
                output.writeSInt64(6, latitude_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeSInt64(7, longitude_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeInt32(8, coordsAccuracy_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeBytes(9, getAddressBytes());
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeUInt64(10, timestamp_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                output.writeBytes(11, getDeviceIdBytes());
            }
            // Unknown fields go last, so re-serializing a parsed message places them after all
            // known fields.
            getUnknownFields().writeTo(output);
        }

        /**
         * -1 means not yet computed. Caching is possible because field values cannot change after
         * construction and the string-form swaps do not change their encoded bytes.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Adds up tag and value bytes for each set field. For example, with only
         * cantDataTransferred = 5 set the result is 2 (one tag byte and one value byte). A
         * negative int32 such as pingTcp = -1 costs 11 bytes, because it is sign-extended to a
         * 10-byte varint. latitude = -1 zigzags to 1 and costs 2 bytes.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeInt32Size(1, cantDataTransferred_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeInt64Size(2, transferTime_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeBytesSize(3, getNetTypeBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeInt32Size(4, pingTcp_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeInt32Size(5, pingUdp_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeSInt64Size(6, latitude_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeSInt64Size(7, longitude_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += CodedOutputStream
                        .computeInt32Size(8, coordsAccuracy_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += CodedOutputStream
                        .computeBytesSize(9, getAddressBytes());
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += CodedOutputStream
                        .computeUInt64Size(10, timestamp_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                size += CodedOutputStream
                        .computeBytesSize(11, getDeviceIdBytes());
            }
            // Unknown fields count toward the size just as writeTo writes them.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        /**
         * Java serialization goes through the replacement object from GeneratedMessage instead of
         * through this object's fields.
         */
        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Parses a complete message from a ByteString; malformed input raises
         * InvalidProtocolBufferException.
         */
        public static SpeedTestData parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SpeedTestData parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SpeedTestData parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SpeedTestData parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as one message. To keep reading after the message, use
         * parseDelimitedFrom.
         */
        public static SpeedTestData parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static SpeedTestData parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes. Returns null if the
         * stream is already at its end before the prefix.
         */
        public static SpeedTestData parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static SpeedTestData parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        /**
         * Reads from a CodedInputStream the caller already holds, starting at its current
         * position.
         */
        public static SpeedTestData parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static SpeedTestData parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Returns a new Builder with every field unset and holding its default.
         */
        public static SpeedTestData.Builder newBuilder() {
            return Builder.create();
        }

        public SpeedTestData.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts from the prototype's set fields and unknown fields; unset fields in the prototype
         * stay unset in the builder.
         */
        public static SpeedTestData.Builder newBuilder(SpeedTestData prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Builder pre-filled from this message; changing it leaves this message untouched.
         */
        public SpeedTestData.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Passes the parent through to the Builder so that its onChanged calls reach the parent.
         */
        @Override
        protected SpeedTestData.Builder newBuilderForType(
                GeneratedMessage.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Mutable counterpart of SpeedTestData. Setters mark presence bits and call onChanged, and
         * build or buildPartial copy the current state into a new immutable message.
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements SpeedTestDataOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return SpeedTest.internal_static_net_gallebex_mobip_protobuf_SpeedTestData_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return SpeedTest.internal_static_net_gallebex_mobip_protobuf_SpeedTestData_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                SpeedTestData.class, Builder.class);
            }

            // Construct using net.gallebex.mobip.probe.protobuf.SpeedTest.SpeedTestData.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (SpeedTestData.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets each field to its default and clears its presence bit. super.clear also drops
             * the unknown fields.
             */
            public Builder clear() {
                super.clear();
                cantDataTransferred_ = 0;
                bitField0_ = (bitField0_ & ~0x00000001);
                transferTime_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000002);
                netType_ = "";
                bitField0_ = (bitField0_ & ~0x00000004);
                pingTcp_ = 0;
                bitField0_ = (bitField0_ & ~0x00000008);
                pingUdp_ = 0;
                bitField0_ = (bitField0_ & ~0x00000010);
                latitude_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000020);
                longitude_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000040);
                coordsAccuracy_ = 0;
                bitField0_ = (bitField0_ & ~0x00000080);
                address_ = "";
                bitField0_ = (bitField0_ & ~0x00000100);
                timestamp_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000200);
                deviceId_ = "";
                bitField0_ = (bitField0_ & ~0x00000400);
                return this;
            }

            /**
             * Takes a snapshot through buildPartial and merges it into a fresh Builder, so the
             * clone and this builder change independently.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return SpeedTest.internal_static_net_gallebex_mobip_protobuf_SpeedTestData_descriptor;
            }

            public SpeedTestData getDefaultInstanceForType() {
                return SpeedTestData.getDefaultInstance();
            }

            /**
             * The validity check passes for this message because isInitialized returns true, so
             * build returns the same result as buildPartial.
             */
            public SpeedTestData build() {
                SpeedTestData result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies every value whether or not it is set, which is harmless because an unset
             * builder field holds its default. Only the presence bits that are on are carried into
             * to_bitField0_. String fields pass the same String or ByteString reference along.
             */
            public SpeedTestData buildPartial() {
                SpeedTestData result = new SpeedTestData(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.cantDataTransferred_ = cantDataTransferred_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.transferTime_ = transferTime_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.netType_ = netType_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.pingTcp_ = pingTcp_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.pingUdp_ = pingUdp_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.latitude_ = latitude_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.longitude_ = longitude_;
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                result.coordsAccuracy_ = coordsAccuracy_;
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                result.address_ = address_;
                if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                    to_bitField0_ |= 0x00000200;
                }
                result.timestamp_ = timestamp_;
                if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                    to_bitField0_ |= 0x00000400;
                }
                result.deviceId_ = deviceId_;
                result.bitField0_ = to_bitField0_;
                // Lets GeneratedMessage.Builder record that a message was built from this state.
                onBuilt();
                return result;
            }

            /**
             * Uses the typed merge for SpeedTestData. Other message types go to the superclass's
             * descriptor-based merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof SpeedTestData) {
                    return mergeFrom((SpeedTestData) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Overwrites only the fields set in other, so values already set here survive where
             * other leaves a field unset. Unknown fields are combined, not replaced.
             */
            public Builder mergeFrom(SpeedTestData other) {
                // Identity check against the shared empty message, which has nothing to merge.
                if (other == SpeedTestData.getDefaultInstance()) return this;
                if (other.hasCantDataTransferred()) {
                    setCantDataTransferred(other.getCantDataTransferred());
                }
                if (other.hasTransferTime()) {
                    setTransferTime(other.getTransferTime());
                }
                if (other.hasNetType()) {
                    // Copies the stored String or ByteString as is, without decoding, and sets the
                    // presence bit directly instead of going through setNetType.
                    bitField0_ |= 0x00000004;
                    netType_ = other.netType_;
                    onChanged();
                }
                if (other.hasPingTcp()) {
                    setPingTcp(other.getPingTcp());
                }
                if (other.hasPingUdp()) {
                    setPingUdp(other.getPingUdp());
                }
                if (other.hasLatitude()) {
                    setLatitude(other.getLatitude());
                }
                if (other.hasLongitude()) {
                    setLongitude(other.getLongitude());
                }
                if (other.hasCoordsAccuracy()) {
                    setCoordsAccuracy(other.getCoordsAccuracy());
                }
                if (other.hasAddress()) {
                    bitField0_ |= 0x00000100;
                    address_ = other.address_;
                    onChanged();
                }
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                if (other.hasDeviceId()) {
                    bitField0_ |= 0x00000400;
                    deviceId_ = other.deviceId_;
                    onChanged();
                }
                // Merges unknown fields even when none of the known fields were set in other.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * No field is required, so a builder is complete in every state.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses one message and merges it in. If parsing fails, the fields read before the
             * error are still merged here before the exception is rethrown.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                SpeedTestData parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // getUnfinishedMessage returns the object the parsing constructor attached
                    // through setUnfinishedMessage.
                    parsedMessage = (SpeedTestData) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Presence bits for the builder, separate from the message's bitField0_ and using the
             * same bit per field number.
             */
            private int bitField0_;

            // optional int32 cantDataTransferred = 1;
            private int cantDataTransferred_;

            public boolean hasCantDataTransferred() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getCantDataTransferred() {
                return cantDataTransferred_;
            }

            /**
             * Any int is accepted. onChanged notifies a parent builder, if there is one, that this
             * builder changed.
             */
            public Builder setCantDataTransferred(int value) {
                bitField0_ |= 0x00000001;
                cantDataTransferred_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears the presence bit and restores 0, so a later buildPartial produces an unset
             * field.
             */
            public Builder clearCantDataTransferred() {
                bitField0_ = (bitField0_ & ~0x00000001);
                cantDataTransferred_ = 0;
                onChanged();
                return this;
            }

            // optional int64 transferTime = 2;
            private long transferTime_;

            public boolean hasTransferTime() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public long getTransferTime() {
                return transferTime_;
            }

            public Builder setTransferTime(long value) {
                bitField0_ |= 0x00000002;
                transferTime_ = value;
                onChanged();
                return this;
            }

            public Builder clearTransferTime() {
                bitField0_ = (bitField0_ & ~0x00000002);
                transferTime_ = 0L;
                onChanged();
                return this;
            }

            // optional string netType = 3;
            private Object netType_ = "";

            public boolean hasNetType() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * Unlike the message's getter, this caches the decoded String without checking the
             * bytes for valid UTF-8.
             */
            public String getNetType() {
                Object ref = netType_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    netType_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getNetTypeBytes() {
                Object ref = netType_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    netType_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Null is rejected with NullPointerException before the presence bit changes, so a
             * failed call leaves the builder as it was.
             */
            public Builder setNetType(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                netType_ = value;
                onChanged();
                return this;
            }

            /**
             * Resets to the default instance's value, which is "" as set by initFields.
             */
            public Builder clearNetType() {
                bitField0_ = (bitField0_ & ~0x00000004);
                netType_ = getDefaultInstance().getNetType();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes without checking them for UTF-8. getNetType on a built message will
             * then keep invalid bytes in ByteString form.
             */
            public Builder setNetTypeBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                netType_ = value;
                onChanged();
                return this;
            }

            // optional int32 pingTcp = 4;
            private int pingTcp_;

            public boolean hasPingTcp() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public int getPingTcp() {
                return pingTcp_;
            }

            public Builder setPingTcp(int value) {
                bitField0_ |= 0x00000008;
                pingTcp_ = value;
                onChanged();
                return this;
            }

            public Builder clearPingTcp() {
                bitField0_ = (bitField0_ & ~0x00000008);
                pingTcp_ = 0;
                onChanged();
                return this;
            }

            // optional int32 pingUdp = 5;
            private int pingUdp_;

            public boolean hasPingUdp() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public int getPingUdp() {
                return pingUdp_;
            }

            public Builder setPingUdp(int value) {
                bitField0_ |= 0x00000010;
                pingUdp_ = value;
                onChanged();
                return this;
            }

            public Builder clearPingUdp() {
                bitField0_ = (bitField0_ & ~0x00000010);
                pingUdp_ = 0;
                onChanged();
                return this;
            }

            // optional sint64 latitude = 6;
            private long latitude_;

            public boolean hasLatitude() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public long getLatitude() {
                return latitude_;
            }

            /**
             * Any long is accepted. Values are zigzag-encoded on output, so small magnitudes of
             * either sign stay short.
             */
            public Builder setLatitude(long value) {
                bitField0_ |= 0x00000020;
                latitude_ = value;
                onChanged();
                return this;
            }

            public Builder clearLatitude() {
                bitField0_ = (bitField0_ & ~0x00000020);
                latitude_ = 0L;
                onChanged();
                return this;
            }

            // optional sint64 longitude = 7;
            private long longitude_;

            public boolean hasLongitude() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            public long getLongitude() {
                return longitude_;
            }

            public Builder setLongitude(long value) {
                bitField0_ |= 0x00000040;
                longitude_ = value;
                onChanged();
                return this;
            }

            public Builder clearLongitude() {
                bitField0_ = (bitField0_ & ~0x00000040);
                longitude_ = 0L;
                onChanged();
                return this;
            }

            // optional int32 coordsAccuracy = 8;
            private int coordsAccuracy_;

            public boolean hasCoordsAccuracy() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            public int getCoordsAccuracy() {
                return coordsAccuracy_;
            }

            /**
             * Stored as int32, so negative values cost 10 bytes on the wire, the same as pingTcp.
             */
            public Builder setCoordsAccuracy(int value) {
                bitField0_ |= 0x00000080;
                coordsAccuracy_ = value;
                onChanged();
                return this;
            }

            public Builder clearCoordsAccuracy() {
                bitField0_ = (bitField0_ & ~0x00000080);
                coordsAccuracy_ = 0;
                onChanged();
                return this;
            }

            // optional string address = 9;
            private Object address_ = "";

            public boolean hasAddress() {
                return ((bitField0_ & 0x00000100) == 0x00000100);
            }

            public String getAddress() {
                Object ref = address_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    address_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getAddressBytes() {
                Object ref = address_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    address_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null like setNetType; the value becomes field 9 on the wire.
             */
            public Builder setAddress(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000100;
                address_ = value;
                onChanged();
                return this;
            }

            public Builder clearAddress() {
                bitField0_ = (bitField0_ & ~0x00000100);
                address_ = getDefaultInstance().getAddress();
                onChanged();
                return this;
            }

            public Builder setAddressBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000100;
                address_ = value;
                onChanged();
                return this;
            }

            // optional uint64 timestamp = 10;
            private long timestamp_;

            public boolean hasTimestamp() {
                return ((bitField0_ & 0x00000200) == 0x00000200);
            }

            public long getTimestamp() {
                return timestamp_;
            }

            /**
             * Negative longs are written as unsigned 64-bit values and come back as the same
             * negative long when parsed.
             */
            public Builder setTimestamp(long value) {
                bitField0_ |= 0x00000200;
                timestamp_ = value;
                onChanged();
                return this;
            }

            public Builder clearTimestamp() {
                bitField0_ = (bitField0_ & ~0x00000200);
                timestamp_ = 0L;
                onChanged();
                return this;
            }

            // optional string deviceId = 11;
            private Object deviceId_ = "";

            public boolean hasDeviceId() {
                return ((bitField0_ & 0x00000400) == 0x00000400);
            }

            public String getDeviceId() {
                Object ref = deviceId_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    deviceId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getDeviceIdBytes() {
                Object ref = deviceId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    deviceId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null like setNetType; the value becomes field 11 on the wire.
             */
            public Builder setDeviceId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000400;
                deviceId_ = value;
                onChanged();
                return this;
            }

            public Builder clearDeviceId() {
                bitField0_ = (bitField0_ & ~0x00000400);
                deviceId_ = getDefaultInstance().getDeviceId();
                onChanged();
                return this;
            }

            public Builder setDeviceIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000400;
                deviceId_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // The default instance must exist before getDefaultInstance and the clear methods are
            // used. initFields fills in the string fields that the noInit constructor left null.
            defaultInstance = new SpeedTestData(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only view implemented by both SpeedTestData and its Builder, so callers can read either
     * through one type. Each has* method reports the presence bit, and each get* method returns
     * the default when the field is unset.
     */
    public interface SpeedTestDataOrBuilder
            extends MessageOrBuilder {

        // optional int32 cantDataTransferred = 1;
        boolean hasCantDataTransferred();

        int getCantDataTransferred();

        // optional int64 transferTime = 2;
        boolean hasTransferTime();

        long getTransferTime();

        // optional string netType = 3;
        boolean hasNetType();

        String getNetType();

        ByteString
        getNetTypeBytes();

        // optional int32 pingTcp = 4;
        boolean hasPingTcp();

        int getPingTcp();

        // optional int32 pingUdp = 5;
        boolean hasPingUdp();

        int getPingUdp();

        // optional sint64 latitude = 6;
        boolean hasLatitude();

        long getLatitude();

        // optional sint64 longitude = 7;
        boolean hasLongitude();

        long getLongitude();

        // optional int32 coordsAccuracy = 8;
        boolean hasCoordsAccuracy();

        int getCoordsAccuracy();

        // optional string address = 9;
        boolean hasAddress();

        String getAddress();

        ByteString
        getAddressBytes();

        // optional uint64 timestamp = 10;
        boolean hasTimestamp();

        long getTimestamp();

        // optional string deviceId = 11;
        boolean hasDeviceId();

        String getDeviceId();

        ByteString
        getDeviceIdBytes();
    }

    /**
     * Both fields are filled in by the assigner during the static initializer and read by
     * getDescriptor, internalGetFieldAccessorTable and the Builder's matching methods.
     */
    private static Descriptors.Descriptor
            internal_static_net_gallebex_mobip_protobuf_SpeedTestData_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_net_gallebex_mobip_protobuf_SpeedTestData_fieldAccessorTable;

    /**
     * Returns the file descriptor, which stays null until the static initializer below has run.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor of the schema, parsed by internalBuildGeneratedFileFrom. Its field
        // numbers and types must agree with the tags, the read and write calls, and the size calls
        // used above.
        String[] descriptorData = {"\n\"src/main/resources/speedTest.proto\022\031net" +
                ".gallebex.mobip.protobuf\"\350\001\n\rSpeedTestData" +
                "\022\033\n\023cantDataTransferred\030\001 \001(\005\022\024\n\ftransfe" +
                "rTime\030\002 \001(\003\022\017\n\007netType\030\003 \001(\t\022\017\n\007pingTcp" +
                "\030\004 \001(\005\022\017\n\007pingUdp\030\005 \001(\005\022\020\n\010latitude\030\006 \001" +
                "(\022\022\021\n\tlongitude\030\007 \001(\022\022\026\n\016coordsAccuracy" +
                "\030\010 \001(\005\022\017\n\007address\030\t \001(\t\022\021\n\ttimestamp\030\n " +
                "\001(\004\022\020\n\010deviceId\030\013 \001(\t"};
        // Called once the descriptor is built. It stores the root, picks the first message type as
        // SpeedTestData, and builds the accessor table from it.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_net_gallebex_mobip_protobuf_SpeedTestData_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // The names must follow field-number order and match the has, get, set and
                        // clear method names, because the table finds the accessors by reflection
                        // using these names.
                        internal_static_net_gallebex_mobip_protobuf_SpeedTestData_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_net_gallebex_mobip_protobuf_SpeedTestData_descriptor,
                                new String[]{"CantDataTransferred", "TransferTime", "NetType", "PingTcp", "PingUdp", "Latitude", "Longitude", "CoordsAccuracy", "Address", "Timestamp", "DeviceId",});
                        // Returning null means no extensions need registering after the
                        // descriptors are assigned.
                        return null;
                    }
                };
        // The empty array means the schema depends on no other descriptor files.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                }, assigner);
    }
}
