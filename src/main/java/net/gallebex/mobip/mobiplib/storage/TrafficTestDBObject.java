/*
 * Plain holder for one traffic test row made of twelve boxed values, from id through timestamp.
 * All state is set together by the single constructor and read or replaced through getters and
 * setters. No value is computed, validated or converted here, so units and ranges are whatever the
 * caller stored.
 */
package net.gallebex.mobip.mobiplib.storage;

public class TrafficTestDBObject {

    /**
     * Each KEY_ string equals the name of the field it labels, for instance KEY_TIEMPO_SUBIDA is
     * "tiempoSubida"; renaming a field does not update its key.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_DATOS_SUBIDOS = "cantDatosSubidos";
    public static final String KEY_TIEMPO_SUBIDA = "tiempoSubida";
    public static final String KEY_VELOCIDAD_SUBIDA = "velocidadSubida";
    public static final String KEY_DATOS_BAJADOS = "cantDatosBajados";
    public static final String KEY_TIEMPO_BAJADA = "tiempoBajada";
    public static final String KEY_VELOCIDAD_BAJADA = "velocidadBajada";
    public static final String KEY_TIPO_RED = "tipoRed";
    public static final String KEY_DIRECCION = "direccion";
    public static final String KEY_LATITUD = "latitud";
    public static final String KEY_LONGITUD = "longitud";
    public static final String KEY_TIMESTAMP = "timestamp";
    /**
     * Every field is a boxed type, so any of them can hold null, and unboxing a null getter result
     * into int, long or double throws NullPointerException.
     */
    Integer id;
    /**
     * cantDatosSubidos and cantDatosBajados are Long while the tiempo and velocidad fields are
     * Integer, so the two amounts have the wider range.
     */
    Long cantDatosSubidos;
    Integer tiempoSubida;
    Integer velocidadSubida;
    Long cantDatosBajados;
    Integer tiempoBajada;
    Integer velocidadBajada;
    String tipoRed;
    String direccion;
    /**
     * latitud and longitud are Double and timestamp is Long; no range check is made on either
     * coordinate.
     */
    Double latitud;
    Double longitud;
    Long timestamp;

    /**
     * Arguments follow field order, with the three Subida values before the three Bajada values;
     * because several neighbouring parameters share a type, swapped arguments still compile.
     */
    public TrafficTestDBObject(Integer id, Long cantDatosSubidos, Integer tiempoSubida, Integer velocidadSubida, Long cantDatosBajados, Integer tiempoBajada, Integer velocidadBajada, String tipoRed, String direccion, Double latitud, Double longitud, Long timestamp) {
        this.id = id;
        this.cantDatosSubidos = cantDatosSubidos;
        this.tiempoSubida = tiempoSubida;
        this.velocidadSubida = velocidadSubida;
        this.cantDatosBajados = cantDatosBajados;
        this.tiempoBajada = tiempoBajada;
        this.velocidadBajada = velocidadBajada;
        this.tipoRed = tipoRed;
        this.direccion = direccion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.timestamp = timestamp;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCantDatosSubidos() {
        return cantDatosSubidos;
    }

    public void setCantDatosSubidos(Long cantDatosSubidos) {
        this.cantDatosSubidos = cantDatosSubidos;
    }

    public Integer getTiempoSubida() {
        return tiempoSubida;
    }

    public void setTiempoSubida(Integer tiempoSubida) {
        this.tiempoSubida = tiempoSubida;
    }

    public Integer getVelocidadSubida() {
        return velocidadSubida;
    }

    public void setVelocidadSubida(Integer velocidadSubida) {
        this.velocidadSubida = velocidadSubida;
    }

    public Long getCantDatosBajados() {
        return cantDatosBajados;
    }

    public void setCantDatosBajados(Long cantDatosBajados) {
        this.cantDatosBajados = cantDatosBajados;
    }

    public Integer getTiempoBajada() {
        return tiempoBajada;
    }

    public void setTiempoBajada(Integer tiempoBajada) {
        this.tiempoBajada = tiempoBajada;
    }

    public Integer getVelocidadBajada() {
        return velocidadBajada;
    }

    public void setVelocidadBajada(Integer velocidadBajada) {
        this.velocidadBajada = velocidadBajada;
    }

    public String getTipoRed() {
        return tipoRed;
    }

    public void setTipoRed(String tipoRed) {
        this.tipoRed = tipoRed;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
