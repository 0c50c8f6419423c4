/*
 * Lists the services an OBS request can target, only CAFE here; OBSRequestParamsBuilder reads the
 * protocol version into its "ver" parameter and the service name when building object names.
 */
package jp.quatenex.cafe.android.obs;

public enum OBSServiceType {
    CAFE("cafe", "1.0");
    
    String serviceName; //OBS에 보낼 service명
    String obsProtocolVersion; //해당 serviceName으로 요청할 때 필요한 protocol version
    
    private OBSServiceType(String serviceName, String obsProtocolVersion) {
        this.serviceName = serviceName;
        this.obsProtocolVersion = obsProtocolVersion;
    }

    public String getServiceName() {
        return serviceName;
    }
    public String getOBSProtocolVersion() {
        return obsProtocolVersion;
    }
}
