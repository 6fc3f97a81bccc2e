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

public final class Report {
    private static Descriptors.FileDescriptor descriptor;
    private static Descriptors.Descriptor internal_static_net_gallebex_mobip_probe_protobuf_EventReport_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_net_gallebex_mobip_probe_protobuf_EventReport_fieldAccessorTable;

    // Builds the file descriptor from the serialized report.proto definition.
    static {
        String[] descriptorData = {"\n\u001fsrc/main/resources/report.proto\u0012\u001fnet.iquall.mobip.probe.protobuf\"\u00ea\u0001\n\u000bEventReport\u0012\u0016\n\u000eeventTimestamp\u0018\u0001 \u0001(\u0003\u0012\u0011\n\terrorType\u0018\u0002 \u0001(\u0005\u0012\u0017\n\u000fuserDescription\u0018\u0003 \u0001(\t\u0012\u0010\n\blatitude\u0018\u0004 \u0001(\u0001\u0012\u0011\n\tlongitude\u0018\u0005 \u0001(\u0001\u0012\u000f\n\u0007carrier\u0018\u0006 \u0001(\t\u0012\u0011\n\tfirstName\u0018\u0007 \u0001(\t\u0012\u0010\n\blastName\u0018\b \u0001(\t\u0012\u0013\n\u000bphoneNumber\u0018\t \u0001(\t\u0012\r\n\u0005email\u0018\n \u0001(\t\u0012\u0018\n\u0010geocodedLocation\u0018\u000b \u0001(\t"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                Report.descriptor = root;
                Report.internal_static_net_gallebex_mobip_probe_protobuf_EventReport_descriptor = Report.getDescriptor().getMessageTypes().get(0);
                Report.internal_static_net_gallebex_mobip_probe_protobuf_EventReport_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(Report.internal_static_net_gallebex_mobip_probe_protobuf_EventReport_descriptor, new String[]{"EventTimestamp", "ErrorType", "UserDescription", "Latitude", "Longitude", "Carrier", "FirstName", "LastName", "PhoneNumber", "Email", "GeocodedLocation"});
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }

    private Report() {

    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static final class EventReport extends GeneratedMessage implements EventReportOrBuilder {
        private static final long serialVersionUID = 0L;

        private EventReport(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private EventReport(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static EventReport getDefaultInstance() {
            return defaultInstance;
        }

        public EventReport getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private EventReport(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.initFields();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0_ |= 1;
                            this.eventTimestamp_ = input.readInt64();
                            break;
                        case 16:
                            this.bitField0_ |= 2;
                            this.errorType_ = input.readInt32();
                            break;
                        case 26:
                            this.bitField0_ |= 4;
                            this.userDescription_ = input.readBytes();
                            break;
                        case 33:
                            this.bitField0_ |= 8;
                            this.latitude_ = input.readDouble();
                            break;
                        case 41:
                            this.bitField0_ |= 16;
                            this.longitude_ = input.readDouble();
                            break;
                        case 50:
                            this.bitField0_ |= 32;
                            this.carrier_ = input.readBytes();
                            break;
                        case 58:
                            this.bitField0_ |= 64;
                            this.firstName_ = input.readBytes();
                            break;
                        case 66:
                            this.bitField0_ |= 128;
                            this.lastName_ = input.readBytes();
                            break;
                        case 74:
                            this.bitField0_ |= 256;
                            this.phoneNumber_ = input.readBytes();
                            break;
                        case 82:
                            this.bitField0_ |= 512;
                            this.email_ = input.readBytes();
                            break;
                        case 90:
                            this.bitField0_ |= 1024;
                            this.geocodedLocation_ = input.readBytes();
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return Report.internal_static_net_gallebex_mobip_probe_protobuf_EventReport_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return Report.internal_static_net_gallebex_mobip_probe_protobuf_EventReport_fieldAccessorTable.ensureFieldAccessorsInitialized(EventReport.class, EventReport.Builder.class);
        }

        public Parser<EventReport> getParserForType() {
            return PARSER;
        }

        public boolean hasEventTimestamp() {
            return (this.bitField0_ & 1) == 1;
        }

        public long getEventTimestamp() {
            return this.eventTimestamp_;
        }

        public boolean hasErrorType() {
            return (this.bitField0_ & 2) == 2;
        }

        public int getErrorType() {
            return this.errorType_;
        }

        public boolean hasUserDescription() {
            return (this.bitField0_ & 4) == 4;
        }

        public String getUserDescription() {
            Object ref = this.userDescription_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.userDescription_ = s;
                }

                return s;
            }
        }

        public ByteString getUserDescriptionBytes() {
            Object ref = this.userDescription_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.userDescription_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasLatitude() {
            return (this.bitField0_ & 8) == 8;
        }

        public double getLatitude() {
            return this.latitude_;
        }

        public boolean hasLongitude() {
            return (this.bitField0_ & 16) == 16;
        }

        public double getLongitude() {
            return this.longitude_;
        }

        public boolean hasCarrier() {
            return (this.bitField0_ & 32) == 32;
        }

        public String getCarrier() {
            Object ref = this.carrier_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.carrier_ = s;
                }

                return s;
            }
        }

        public ByteString getCarrierBytes() {
            Object ref = this.carrier_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.carrier_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasFirstName() {
            return (this.bitField0_ & 64) == 64;
        }

        public String getFirstName() {
            Object ref = this.firstName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.firstName_ = s;
                }

                return s;
            }
        }

        public ByteString getFirstNameBytes() {
            Object ref = this.firstName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.firstName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasLastName() {
            return (this.bitField0_ & 128) == 128;
        }

        public String getLastName() {
            Object ref = this.lastName_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.lastName_ = s;
                }

                return s;
            }
        }

        public ByteString getLastNameBytes() {
            Object ref = this.lastName_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.lastName_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasPhoneNumber() {
            return (this.bitField0_ & 256) == 256;
        }

        public String getPhoneNumber() {
            Object ref = this.phoneNumber_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.phoneNumber_ = s;
                }

                return s;
            }
        }

        public ByteString getPhoneNumberBytes() {
            Object ref = this.phoneNumber_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.phoneNumber_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasEmail() {
            return (this.bitField0_ & 512) == 512;
        }

        public String getEmail() {
            Object ref = this.email_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.email_ = s;
                }

                return s;
            }
        }

        public ByteString getEmailBytes() {
            Object ref = this.email_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.email_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public boolean hasGeocodedLocation() {
            return (this.bitField0_ & 1024) == 1024;
        }

        public String getGeocodedLocation() {
            Object ref = this.geocodedLocation_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    this.geocodedLocation_ = s;
                }

                return s;
            }
        }

        public ByteString getGeocodedLocationBytes() {
            Object ref = this.geocodedLocation_;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.geocodedLocation_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private void initFields() {
            this.eventTimestamp_ = 0L;
            this.errorType_ = 0;
            this.userDescription_ = "";
            this.latitude_ = 0.0D;
            this.longitude_ = 0.0D;
            this.carrier_ = "";
            this.firstName_ = "";
            this.lastName_ = "";
            this.phoneNumber_ = "";
            this.email_ = "";
            this.geocodedLocation_ = "";
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt64(1, this.eventTimestamp_);
            }

            if ((this.bitField0_ & 2) == 2) {
                output.writeInt32(2, this.errorType_);
            }

            if ((this.bitField0_ & 4) == 4) {
                output.writeBytes(3, this.getUserDescriptionBytes());
            }

            if ((this.bitField0_ & 8) == 8) {
                output.writeDouble(4, this.latitude_);
            }

            if ((this.bitField0_ & 16) == 16) {
                output.writeDouble(5, this.longitude_);
            }

            if ((this.bitField0_ & 32) == 32) {
                output.writeBytes(6, this.getCarrierBytes());
            }

            if ((this.bitField0_ & 64) == 64) {
                output.writeBytes(7, this.getFirstNameBytes());
            }

            if ((this.bitField0_ & 128) == 128) {
                output.writeBytes(8, this.getLastNameBytes());
            }

            if ((this.bitField0_ & 256) == 256) {
                output.writeBytes(9, this.getPhoneNumberBytes());
            }

            if ((this.bitField0_ & 512) == 512) {
                output.writeBytes(10, this.getEmailBytes());
            }

            if ((this.bitField0_ & 1024) == 1024) {
                output.writeBytes(11, this.getGeocodedLocationBytes());
            }

            this.getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeInt64Size(1, this.eventTimestamp_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeInt32Size(2, this.errorType_);
                }

                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeBytesSize(3, this.getUserDescriptionBytes());
                }

                if ((this.bitField0_ & 8) == 8) {
                    size += CodedOutputStream.computeDoubleSize(4, this.latitude_);
                }

                if ((this.bitField0_ & 16) == 16) {
                    size += CodedOutputStream.computeDoubleSize(5, this.longitude_);
                }

                if ((this.bitField0_ & 32) == 32) {
                    size += CodedOutputStream.computeBytesSize(6, this.getCarrierBytes());
                }

                if ((this.bitField0_ & 64) == 64) {
                    size += CodedOutputStream.computeBytesSize(7, this.getFirstNameBytes());
                }

                if ((this.bitField0_ & 128) == 128) {
                    size += CodedOutputStream.computeBytesSize(8, this.getLastNameBytes());
                }

                if ((this.bitField0_ & 256) == 256) {
                    size += CodedOutputStream.computeBytesSize(9, this.getPhoneNumberBytes());
                }

                if ((this.bitField0_ & 512) == 512) {
                    size += CodedOutputStream.computeBytesSize(10, this.getEmailBytes());
                }

                if ((this.bitField0_ & 1024) == 1024) {
                    size += CodedOutputStream.computeBytesSize(11, this.getGeocodedLocationBytes());
                }

                size += this.getUnknownFields().getSerializedSize();
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static Report.EventReport parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Report.EventReport parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Report.EventReport parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Report.EventReport parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Report.EventReport parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static Report.EventReport parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Report.EventReport parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static Report.EventReport parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static Report.EventReport parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static Report.EventReport parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Report.EventReport.Builder newBuilder() {
            return Report.EventReport.Builder.create();
        }

        public Report.EventReport.Builder newBuilderForType() {
            return newBuilder();
        }

        public static Report.EventReport.Builder newBuilder(Report.EventReport prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Report.EventReport.Builder toBuilder() {
            return newBuilder(this);
        }

        protected Report.EventReport.Builder newBuilderForType(BuilderParent parent) {
            Report.EventReport.Builder builder = new Report.EventReport.Builder(parent);
            return builder;
        }

        public static Parser<EventReport> PARSER = (new AbstractParser<EventReport>() {
            public EventReport parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new EventReport(input, extensionRegistry);
            }
        });
        private static final EventReport defaultInstance = new EventReport(true);
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int bitField0_;
        public static final int EVENTTIMESTAMP_FIELD_NUMBER = 1;
        private long eventTimestamp_;
        public static final int ERRORTYPE_FIELD_NUMBER = 2;
        private int errorType_;
        public static final int USERDESCRIPTION_FIELD_NUMBER = 3;
        private Object userDescription_;
        public static final int LATITUDE_FIELD_NUMBER = 4;
        private double latitude_;
        public static final int LONGITUDE_FIELD_NUMBER = 5;
        private double longitude_;
        public static final int CARRIER_FIELD_NUMBER = 6;
        private Object carrier_;
        public static final int FIRSTNAME_FIELD_NUMBER = 7;
        private Object firstName_;
        public static final int LASTNAME_FIELD_NUMBER = 8;
        private Object lastName_;
        public static final int PHONENUMBER_FIELD_NUMBER = 9;
        private Object phoneNumber_;
        public static final int EMAIL_FIELD_NUMBER = 10;
        private Object email_;
        public static final int GEOCODEDLOCATION_FIELD_NUMBER = 11;
        private Object geocodedLocation_;
        private final UnknownFieldSet unknownFields;

        static {
            defaultInstance.initFields();
        }

        public static final class Builder extends GeneratedMessage.Builder<Report.EventReport.Builder> implements Report.EventReportOrBuilder {
            private int bitField0_;
            private long eventTimestamp_;
            private int errorType_;
            private Object userDescription_ = "";
            private double latitude_;
            private double longitude_;
            private Object carrier_ = "";
            private Object firstName_ = "";
            private Object lastName_ = "";
            private Object phoneNumber_ = "";
            private Object email_ = "";
            private Object geocodedLocation_ = "";

            public static final Descriptors.Descriptor getDescriptor() {
                return Report.internal_static_net_gallebex_mobip_probe_protobuf_EventReport_descriptor;
            }

            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return Report.internal_static_net_gallebex_mobip_probe_protobuf_EventReport_fieldAccessorTable.ensureFieldAccessorsInitialized(Report.EventReport.class, Report.EventReport.Builder.class);
            }

            private Builder() {
                super();
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (Report.EventReport.alwaysUseFieldBuilders) {
                }

            }

            private static Report.EventReport.Builder create() {
                return new Report.EventReport.Builder();
            }

            public Report.EventReport.Builder clear() {
                super.clear();
                this.eventTimestamp_ = 0L;
                this.bitField0_ &= -2;
                this.errorType_ = 0;
                this.bitField0_ &= -3;
                this.userDescription_ = "";
                this.bitField0_ &= -5;
                this.latitude_ = 0.0D;
                this.bitField0_ &= -9;
                this.longitude_ = 0.0D;
                this.bitField0_ &= -17;
                this.carrier_ = "";
                this.bitField0_ &= -33;
                this.firstName_ = "";
                this.bitField0_ &= -65;
                this.lastName_ = "";
                this.bitField0_ &= -129;
                this.phoneNumber_ = "";
                this.bitField0_ &= -257;
                this.email_ = "";
                this.bitField0_ &= -513;
                this.geocodedLocation_ = "";
                this.bitField0_ &= -1025;
                return this;
            }

            public Report.EventReport.Builder clone() {
                return create().mergeFrom(this.buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return Report.internal_static_net_gallebex_mobip_probe_protobuf_EventReport_descriptor;
            }

            public Report.EventReport getDefaultInstanceForType() {
                return Report.EventReport.getDefaultInstance();
            }

            public Report.EventReport build() {
                Report.EventReport result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public Report.EventReport buildPartial() {
                Report.EventReport result = new Report.EventReport(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.eventTimestamp_ = this.eventTimestamp_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                result.errorType_ = this.errorType_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                result.userDescription_ = this.userDescription_;
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }

                result.latitude_ = this.latitude_;
                if ((from_bitField0_ & 16) == 16) {
                    to_bitField0_ |= 16;
                }

                result.longitude_ = this.longitude_;
                if ((from_bitField0_ & 32) == 32) {
                    to_bitField0_ |= 32;
                }

                result.carrier_ = this.carrier_;
                if ((from_bitField0_ & 64) == 64) {
                    to_bitField0_ |= 64;
                }

                result.firstName_ = this.firstName_;
                if ((from_bitField0_ & 128) == 128) {
                    to_bitField0_ |= 128;
                }

                result.lastName_ = this.lastName_;
                if ((from_bitField0_ & 256) == 256) {
                    to_bitField0_ |= 256;
                }

                result.phoneNumber_ = this.phoneNumber_;
                if ((from_bitField0_ & 512) == 512) {
                    to_bitField0_ |= 512;
                }

                result.email_ = this.email_;
                if ((from_bitField0_ & 1024) == 1024) {
                    to_bitField0_ |= 1024;
                }

                result.geocodedLocation_ = this.geocodedLocation_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public Report.EventReport.Builder mergeFrom(Message other) {
                return other instanceof Report.EventReport ? this.mergeFrom((Report.EventReport) other) : super.mergeFrom(other);
            }

            public Report.EventReport.Builder mergeFrom(Report.EventReport other) {
                if (other == Report.EventReport.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasEventTimestamp()) {
                        this.setEventTimestamp(other.getEventTimestamp());
                    }

                    if (other.hasErrorType()) {
                        this.setErrorType(other.getErrorType());
                    }

                    if (other.hasUserDescription()) {
                        this.bitField0_ |= 4;
                        this.userDescription_ = other.userDescription_;
                        this.onChanged();
                    }

                    if (other.hasLatitude()) {
                        this.setLatitude(other.getLatitude());
                    }

                    if (other.hasLongitude()) {
                        this.setLongitude(other.getLongitude());
                    }

                    if (other.hasCarrier()) {
                        this.bitField0_ |= 32;
                        this.carrier_ = other.carrier_;
                        this.onChanged();
                    }

                    if (other.hasFirstName()) {
                        this.bitField0_ |= 64;
                        this.firstName_ = other.firstName_;
                        this.onChanged();
                    }

                    if (other.hasLastName()) {
                        this.bitField0_ |= 128;
                        this.lastName_ = other.lastName_;
                        this.onChanged();
                    }

                    if (other.hasPhoneNumber()) {
                        this.bitField0_ |= 256;
                        this.phoneNumber_ = other.phoneNumber_;
                        this.onChanged();
                    }

                    if (other.hasEmail()) {
                        this.bitField0_ |= 512;
                        this.email_ = other.email_;
                        this.onChanged();
                    }

                    if (other.hasGeocodedLocation()) {
                        this.bitField0_ |= 1024;
                        this.geocodedLocation_ = other.geocodedLocation_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public Report.EventReport.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Report.EventReport parsedMessage = null;

                try {
                    parsedMessage = Report.EventReport.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Report.EventReport) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasEventTimestamp() {
                return (this.bitField0_ & 1) == 1;
            }

            public long getEventTimestamp() {
                return this.eventTimestamp_;
            }

            public Report.EventReport.Builder setEventTimestamp(long value) {
                this.bitField0_ |= 1;
                this.eventTimestamp_ = value;
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder clearEventTimestamp() {
                this.bitField0_ &= -2;
                this.eventTimestamp_ = 0L;
                this.onChanged();
                return this;
            }

            public boolean hasErrorType() {
                return (this.bitField0_ & 2) == 2;
            }

            public int getErrorType() {
                return this.errorType_;
            }

            public Report.EventReport.Builder setErrorType(int value) {
                this.bitField0_ |= 2;
                this.errorType_ = value;
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder clearErrorType() {
                this.bitField0_ &= -3;
                this.errorType_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasUserDescription() {
                return (this.bitField0_ & 4) == 4;
            }

            public String getUserDescription() {
                Object ref = this.userDescription_;
                if (!(ref instanceof String)) {
                    ByteString b = (ByteString) ref;
                    String s = b.toStringUtf8();
                    this.userDescription_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getUserDescriptionBytes() {
                Object ref = this.userDescription_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.userDescription_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Report.EventReport.Builder setUserDescription(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 4;
                    this.userDescription_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Report.EventReport.Builder clearUserDescription() {
                this.bitField0_ &= -5;
                this.userDescription_ = Report.EventReport.getDefaultInstance().getUserDescription();
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder setUserDescriptionBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 4;
                    this.userDescription_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasLatitude() {
                return (this.bitField0_ & 8) == 8;
            }

            public double getLatitude() {
                return this.latitude_;
            }

            public Report.EventReport.Builder setLatitude(double value) {
                this.bitField0_ |= 8;
                this.latitude_ = value;
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder clearLatitude() {
                this.bitField0_ &= -9;
                this.latitude_ = 0.0D;
                this.onChanged();
                return this;
            }

            public boolean hasLongitude() {
                return (this.bitField0_ & 16) == 16;
            }

            public double getLongitude() {
                return this.longitude_;
            }

            public Report.EventReport.Builder setLongitude(double value) {
                this.bitField0_ |= 16;
                this.longitude_ = value;
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder clearLongitude() {
                this.bitField0_ &= -17;
                this.longitude_ = 0.0D;
                this.onChanged();
                return this;
            }

            public boolean hasCarrier() {
                return (this.bitField0_ & 32) == 32;
            }

            public String getCarrier() {
                Object ref = this.carrier_;
                if (!(ref instanceof String)) {
                    ByteString b = (ByteString) ref;
                    String s = b.toStringUtf8();
                    this.carrier_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getCarrierBytes() {
                Object ref = this.carrier_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.carrier_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Report.EventReport.Builder setCarrier(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 32;
                    this.carrier_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Report.EventReport.Builder clearCarrier() {
                this.bitField0_ &= -33;
                this.carrier_ = Report.EventReport.getDefaultInstance().getCarrier();
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder setCarrierBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 32;
                    this.carrier_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasFirstName() {
                return (this.bitField0_ & 64) == 64;
            }

            public String getFirstName() {
                Object ref = this.firstName_;
                if (!(ref instanceof String)) {
                    ByteString b = (ByteString) ref;
                    String s = b.toStringUtf8();
                    this.firstName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getFirstNameBytes() {
                Object ref = this.firstName_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.firstName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Report.EventReport.Builder setFirstName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 64;
                    this.firstName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Report.EventReport.Builder clearFirstName() {
                this.bitField0_ &= -65;
                this.firstName_ = Report.EventReport.getDefaultInstance().getFirstName();
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder setFirstNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 64;
                    this.firstName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasLastName() {
                return (this.bitField0_ & 128) == 128;
            }

            public String getLastName() {
                Object ref = this.lastName_;
                if (!(ref instanceof String)) {
                    ByteString b = (ByteString) ref;
                    String s = b.toStringUtf8();
                    this.lastName_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getLastNameBytes() {
                Object ref = this.lastName_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.lastName_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Report.EventReport.Builder setLastName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 128;
                    this.lastName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Report.EventReport.Builder clearLastName() {
                this.bitField0_ &= -129;
                this.lastName_ = Report.EventReport.getDefaultInstance().getLastName();
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder setLastNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 128;
                    this.lastName_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasPhoneNumber() {
                return (this.bitField0_ & 256) == 256;
            }

            public String getPhoneNumber() {
                Object ref = this.phoneNumber_;
                if (!(ref instanceof String)) {
                    ByteString b = (ByteString) ref;
                    String s = b.toStringUtf8();
                    this.phoneNumber_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getPhoneNumberBytes() {
                Object ref = this.phoneNumber_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.phoneNumber_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Report.EventReport.Builder setPhoneNumber(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 256;
                    this.phoneNumber_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Report.EventReport.Builder clearPhoneNumber() {
                this.bitField0_ &= -257;
                this.phoneNumber_ = Report.EventReport.getDefaultInstance().getPhoneNumber();
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder setPhoneNumberBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 256;
                    this.phoneNumber_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasEmail() {
                return (this.bitField0_ & 512) == 512;
            }

            public String getEmail() {
                Object ref = this.email_;
                if (!(ref instanceof String)) {
                    ByteString b = (ByteString) ref;
                    String s = b.toStringUtf8();
                    this.email_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getEmailBytes() {
                Object ref = this.email_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.email_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Report.EventReport.Builder setEmail(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 512;
                    this.email_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Report.EventReport.Builder clearEmail() {
                this.bitField0_ &= -513;
                this.email_ = Report.EventReport.getDefaultInstance().getEmail();
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder setEmailBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 512;
                    this.email_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasGeocodedLocation() {
                return (this.bitField0_ & 1024) == 1024;
            }

            public String getGeocodedLocation() {
                Object ref = this.geocodedLocation_;
                if (!(ref instanceof String)) {
                    ByteString b = (ByteString) ref;
                    String s = b.toStringUtf8();
                    this.geocodedLocation_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getGeocodedLocationBytes() {
                Object ref = this.geocodedLocation_;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.geocodedLocation_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Report.EventReport.Builder setGeocodedLocation(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 1024;
                    this.geocodedLocation_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public Report.EventReport.Builder clearGeocodedLocation() {
                this.bitField0_ &= -1025;
                this.geocodedLocation_ = Report.EventReport.getDefaultInstance().getGeocodedLocation();
                this.onChanged();
                return this;
            }

            public Report.EventReport.Builder setGeocodedLocationBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 1024;
                    this.geocodedLocation_ = value;
                    this.onChanged();
                    return this;
                }
            }
        }
    }

    public interface EventReportOrBuilder extends MessageOrBuilder {
        boolean hasEventTimestamp();

        long getEventTimestamp();

        boolean hasErrorType();

        int getErrorType();

        boolean hasUserDescription();

        String getUserDescription();

        ByteString getUserDescriptionBytes();

        boolean hasLatitude();

        double getLatitude();

        boolean hasLongitude();

        double getLongitude();

        boolean hasCarrier();

        String getCarrier();

        ByteString getCarrierBytes();

        boolean hasFirstName();

        String getFirstName();

        ByteString getFirstNameBytes();

        boolean hasLastName();

        String getLastName();

        ByteString getLastNameBytes();

        boolean hasPhoneNumber();

        String getPhoneNumber();

        ByteString getPhoneNumberBytes();

        boolean hasEmail();

        String getEmail();

        ByteString getEmailBytes();

        boolean hasGeocodedLocation();

        String getGeocodedLocation();

        ByteString getGeocodedLocationBytes();
    }
}
