/*
 * Holds one entry's five text fields, set once by the constructor and only read back through
 * getters; no value is checked for null or empty.
 */
package com.SOLNOLIA.efemerides;

/**
 * One ephemeris as PostAdapter.parseJson reads it from the server's "items".
 */
public class Post {
    private String titulo;
    private String descripcion;
    private String imagen;
    private String audio;
    private String fecha;

    /**
     * All five parameters are Strings, so the argument order alone decides which field each value
     * lands in.
     */
    public Post(String titulo, String descripcion, String imagen, String audio, String fecha) {
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.imagen = imagen;
        this.audio = audio;
        this.fecha = fecha;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getImagen() {
        return imagen;
    }

    public String getAudio() {
        return audio;
    }

    public String getFecha() {
        return fecha;
    }
}
