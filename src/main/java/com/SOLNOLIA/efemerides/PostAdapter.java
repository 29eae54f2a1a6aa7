package com.SOLNOLIA.efemerides;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementación del Adapter para utilizar el ListView.
 * Obtiene los datos del servidor en formato JSON.
 * Obtiene las vistas para cada dato con getView
 */
public class PostAdapter extends ArrayAdapter
{
    // Array que almacenara los objetos recibidos por JSON
    public static List<Post> items;
    /**
     * MainActivity builds image and audio URLs from its own copy of this prefix, so the two values
     * must match.
     */
    private static final String URL_BASE = "http://www.efemerides.example/efemerides";
    private static final String URL_JSON = "/datos.json";
    private static final String TAG = "PostAdapter";

    private RequestQueue requestQueue;
    JsonObjectRequest jsArrayRequest;

    /**
     * The download starts here. Until the response arrives, items is null and getCount returns 0,
     * so getView is not called.
     */
    public PostAdapter(final Context context)
    {
        super(context, 0);
        //El contexto es necesario para crear el requestQueue
        requestQueue = Volley.newRequestQueue(context);
        //Se procede a generar el objeto "JsonObjectRequest" el cual será el que utilizamos para recibir el contenido del servidor
        jsArrayRequest = new JsonObjectRequest(Request.Method.GET, URL_BASE + URL_JSON, null, new Response.Listener<JSONObject>() {

                    //En caso de recibir la respuesta exitosamente por parte del servidor esta funcion se ejecuta
                    @Override
                    public void onResponse(JSONObject response) {
                        // Replaces the shared static list as a whole. MainActivity indexes this
                        // same list with the tapped position.
                        items = parseJson(response);
                        notifyDataSetChanged(); //Cada vez que la informacion cambie (nuestro array) se notifica a la lista que se debe renderizar nuevamente.
                    }
                }, new Response.ErrorListener() {

                    //En caso de ocurrir un error al intentar conectarse con el servidor esta funcion es llamada
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure items keeps its previous value, so a first failure leaves the
                        // list empty.
                        Log.d(TAG, "Error Respuesta en JSON: " + error.getMessage());
                        Toast toast = Toast.makeText(getContext(), "Error en la conexion de Internet, no se puede acceder a los datos."
                                , Toast.LENGTH_LONG);
                        toast.show();
                    }

                });
        requestQueue.add(jsArrayRequest);
    }

    @Override
    public int getCount() {
        // items is null before the first successful response.
        return items!=null ? items.size() : 0; //Operador ternario Condicion ? valor_si_true : valor_si_false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Recycled rows are reused. Texts and fonts are set again below, and the image and its
        // pending request are dropped, so nothing from a previous row remains.
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.post, parent, false);
        }

        Post item = items.get(position);

       //Se leen los componentes del xml a traves del objeto convertView
         final TextView textoTitulo = (TextView) convertView.findViewById(R.id.textoTitulo);
       final  TextView textoDescripcion = (TextView) convertView.findViewById(R.id.textoDescripcion);
        final  TextView textoFecha = (TextView) convertView.findViewById(R.id.textoFecha);
        final  ImageView imagenPost = (ImageView) convertView.findViewById(R.id.imagenPost);

        // Overwritten for every row drawn, so the last rendered row wins.
        MainActivity.URL=URL_BASE+item.getAudio();
        //cargo tipos de letra
        textoTitulo.setTypeface(MainActivity.tituloletra);
        textoDescripcion.setTypeface(MainActivity.descripcionletra);
        textoFecha.setTypeface(MainActivity.tituloletra);
        //cargamos la descripcion con html (para colores,etc...)
        String descripcionbien=new String(item.getDescripcion().getBytes(Charset.forName("Windows-1252")),Charset.forName("UTF-8"));
        String titulobien=new String(item.getTitulo().getBytes(Charset.forName("Windows-1252")),Charset.forName("UTF-8"));
        textoTitulo.setText(Html.fromHtml(titulobien));
        textoDescripcion.setText(Html.fromHtml(descripcionbien));
        textoFecha.setText(item.getFecha());

        //Aqui realizamos la conexion con el servidor para obtener la imagen mediante el URL
        imagenPost.setImageDrawable(null);
        requestQueue.cancelAll(imagenPost);

        final ImageRequest request = new ImageRequest(URL_BASE+item.getImagen(),
                //Listener encargado de recibir la respuesta exitosa por parte del servidor
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        //Una vez se reciba la imagen del servidor esta es cargada mediante Volley al ImageView
                        imagenPost.setImageBitmap(bitmap);
                    }
                }, 0, 0, null, null,
                //Listener encargado de recibir el posible error en la conexion
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(TAG, "Error en respuesta Bitmap: " + volleyError.getMessage());
                        Toast toast = Toast.makeText(getContext(), "Error en la conexion de Internet, no se puede acceder a los datos."
                                , Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
        request.setTag(imagenPost);
        requestQueue.add(request);

        return convertView;
    }

    //Metodo que se encarga de parsear los datos obtenidos del servidor
    public List<Post> parseJson(JSONObject jsonObject)
    {
        // A missing "items" array yields an empty list. A malformed entry is skipped on its own
        // and the rest are kept.
        List<Post> posts = new ArrayList<Post>();

        JSONArray jsonArray = null;
        try {
            //Primero que todo se obtiene el array con los datos
            jsonArray = jsonObject.getJSONArray("items");

            //Luego recorremos el array y cargamos todos los "Post" en el ArrayList posts
            for (int i = 0; i<jsonArray.length(); i++)
            {
                JSONObject objeto=null;
                try {
                    //Se obtiene el JSONObject que se encuentra entre los corchetes "{}"
                    objeto = jsonArray.getJSONObject(i);

                    //Cargamos en el ArrayList un nuevo objeto del tipo "Post" con los datos obtenidos del servidor
                    Post post = new Post(objeto.getString("titulo"),objeto.getString("descripcion"),objeto.getString("imagen")
                            ,objeto.getString("audio"),objeto.getString("fecha"));

                    posts.add(post);
                } catch (JSONException e) {
                    Log.e(TAG, "Error de parsing: "+ e.getMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return posts;
    }
}
