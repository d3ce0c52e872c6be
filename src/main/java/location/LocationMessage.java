package location;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LocationMessage extends
        GeneratedMessageLite<LocationMessage, LocationMessage.Builder> implements MessageLiteOrBuilder {

    private LocationMessage(){}

    public static final int LATITUDE_FIELD_NUMBER = 1;
    private double latitude_;

    private void setLatitude(double value){
        this.latitude_ = value;
    }

    public double getLatitude(){
        return latitude_;
    }

    public static final int LONGITUDE_FIELD_NUMBER = 2;
    private double longitude_;

    private void setLongitude(double value){
        this.longitude_ = value;
    }

    public double getLongitude(){
        return longitude_;
    }

    public static LocationMessage getDefaultInstance(){
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1){
        switch (method){
            case NEW_MUTABLE_INSTANCE:{
                return new LocationMessage();
            }
            case NEW_BUILDER:{
                return new Builder();
            }
            case BUILD_MESSAGE_INFO:{
                Object[] objects = new Object[]{
                        "latitude_",
                        "longitude_"
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0000\u0002\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:{
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER:{
                Parser<LocationMessage> parser = PARSER;
                if(parser == null){
                    synchronized (LocationMessage.class){
                        parser = PARSER;
                        if(parser == null){
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:{
                return (byte)1;
            }
            case SET_MEMOIZED_IS_INITIALIZED:{
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    public static LocationMessage.Builder newBuilder(){
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LocationMessage, Builder> implements MessageLiteOrBuilder {
        private Builder(){
            super(DEFAULT_INSTANCE);
        }

        public Builder setLatitude(double value){
            copyOnWrite();
            instance.setLatitude(value);
            return this;
        }

        public Builder setLongitude(double value){
            copyOnWrite();
            instance.setLongitude(value);
            return this;
        }
    }

    private static final LocationMessage DEFAULT_INSTANCE;
    private static volatile Parser<LocationMessage> PARSER;

    static {
        DEFAULT_INSTANCE = new LocationMessage();
        GeneratedMessageLite.registerDefaultInstance(LocationMessage.class, DEFAULT_INSTANCE);
    }
}
