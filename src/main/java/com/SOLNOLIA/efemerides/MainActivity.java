package com.SOLNOLIA.efemerides;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Shows the list loaded by PostAdapter, a detail panel with an audio player for the tapped entry,
 * and a bio panel. The boolean flags record which panel is open so Back can close it before
 * leaving.
 */
public class MainActivity extends ActionBarActivity {
    //declaro variables globales
    ListView listView;
    ArrayAdapter adapter;
    SeekBar seekPlayerbar;
    ImageButton btnPlayer,cerrar,cerrarbio,btnfacebook,btntwitter,btninfo;
    /**
     * Item image and audio paths are joined to this prefix by plain concatenation with no
     * separator added, so each path must carry its own leading slash.
     */
    String URL_BASE = "http://www.efemerides.example/efemerides";
    ProgressBar loading;
    /**
     * PostAdapter.getView overwrites this on every row it draws, so it holds the audio URL of the
     * last row rendered. Playback builds its URL from positionglobal instead.
     */
    static String URL;
    /**
     * True only from onPrepared until the next stop or limpiarplayer. audioPlay reads it to choose
     * between loading and stopping.
     */
    boolean playerOn = false;
    /**
     * Lets limpiarplayer hide the spinner only when it was shown.
     */
    boolean loadingbool = false;
    /**
     * While either panel flag is true, Back closes that panel instead of leaving the activity.
     */
    boolean playerlaybool = false;
    boolean biolaybool = false;
    boolean hayinternet = false;

    //variables de vista
    ImageView foto;
    TextView titulo,descripcion,fecha,biotitulo,biosubtitulo,biotexto;
    RelativeLayout playerLayout,splashLayout,bioLayoutVar;
    /**
     * One player is reused for every entry. stop plus reset return it to the idle state, which is
     * the only state where a new data source can be set.
     */
    MediaPlayer playerMp3 = new MediaPlayer();
    //Handler de la barra de progreso del reproductor mp3
    private Handler mHandler = new Handler();
    //Declaramos recursos
    private Player_utilities utils;
    //declaro variables de importacion de imagen
    private RequestQueue requestQueue;
    //variable de etiqueta para impresion de logs
    String TAG = "LOG ";
    //declaro variable de deteccion de conexion a internet
    InternetDetector cd;
    //cargamos los tipos de letra
    public static Typeface descripcionletra,tituloletra;
    //cargamos las redes sociales
      String urlface="https://www.facebook.com/perfil.ejemplo";
    String urltwitter="https://twitter.com/perfil_ejemplo";
    //declaro variables para guardar la posicion actual
    int positionglobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //leo componentes
        listView= (ListView) findViewById(R.id.listView);
        seekPlayerbar= (SeekBar) findViewById(R.id.seekBar);
        btnPlayer=(ImageButton) findViewById(R.id.btnPlayer);
        playerLayout= (RelativeLayout) findViewById(R.id.audioPlayer);
        splashLayout= (RelativeLayout) findViewById(R.id.splashLayout);
        //recibo resto de componentes
        titulo= (TextView) findViewById(R.id.textoTitulo);
        descripcion= (TextView) findViewById(R.id.textoDescripcion);
        fecha= (TextView) findViewById(R.id.textoFecha);
        biotitulo= (TextView) findViewById(R.id.txtBioTitulo);
        biotexto= (TextView) findViewById(R.id.txtBiotext);
        biosubtitulo= (TextView) findViewById(R.id.txtBioSubTitulo);
        foto= (ImageView) findViewById(R.id.imagenPost);
        cerrar=(ImageButton) findViewById(R.id.btnCerrar);
        cerrarbio=(ImageButton) findViewById(R.id.btnCloseBio);
        btntwitter=(ImageButton) findViewById(R.id.btnTwitter);
        btnfacebook=(ImageButton) findViewById(R.id.btnFace);
        btninfo=(ImageButton) findViewById(R.id.btnInfo);

        //cargo tipos de letra
        descripcionletra = Typeface.createFromAsset(getAssets(), "descripcionfont.ttf");
        tituloletra = Typeface.createFromAsset(getAssets(), "titulofont.ttf");
        titulo.setTypeface(tituloletra);
        descripcion.setTypeface(descripcionletra);
        biotitulo.setTypeface(tituloletra);
        biosubtitulo.setTypeface(tituloletra);
        biotexto.setTypeface(descripcionletra);
        //Declaro progressbar
        loading= (ProgressBar) findViewById(R.id.loading);
        //declaro detector de internet
        cd = new InternetDetector(getApplicationContext());

        //si tiendo conexion retorna verdadero
        hayinternet = cd.isConnectingToInternet();

        //cargamos el adapter con los datos del servidor
        adapter = new PostAdapter(this );
        listView.setAdapter(adapter);

        // Clickear en item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                //guardo la posicion en var global
                positionglobal=position;
                //muestro layout
                playerLayout.setVisibility(View.VISIBLE);
                playerlaybool=true;
                btnPlayer.setClickable(true);
                btnPlayer.setEnabled(true);
                //cargo texto pero convirtiendo caracteres html
                String descripcionbien=new String(PostAdapter.items.get(position).getDescripcion().getBytes(Charset.forName("Windows-1252")),Charset.forName("UTF-8"));
                String titulobien=new String(PostAdapter.items.get(position).getTitulo().getBytes(Charset.forName("Windows-1252")),Charset.forName("UTF-8"));
                titulo.setText(Html.fromHtml(titulobien));
                //seteo el texto html
                descripcion.setText(Html.fromHtml(descripcionbien));
                fecha.setText(PostAdapter.items.get(position).getFecha());
                //cargamos la imagen
                // One queue serves every tap. The previous entry's image, and its request if still
                // pending, are dropped so that only this entry's image is shown.
                if(requestQueue==null){requestQueue = Volley.newRequestQueue(MainActivity.this);}
                foto.setImageDrawable(null);
                requestQueue.cancelAll(foto);
                // Width and height 0 request the bitmap without downscaling.
                ImageRequest request = new ImageRequest(URL_BASE+PostAdapter.items.get(position).getImagen(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                foto.setImageBitmap(bitmap);
                            }
                        }, 0, 0, null, null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.d(TAG, "Error en respuesta Bitmap: " + volleyError.getMessage());
                                Toast toast = Toast.makeText(getApplicationContext(), "Error en la conexion de Internet, no se puede acceder a los datos."
                                        , Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                request.setTag(foto);
                requestQueue.add(request);

            }
        });


        // Closing the detail also stops and resets the player, so audio does not keep running for
        // a hidden entry.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerLayout.setVisibility(View.GONE);
                playerlaybool=false;
                //reseteo player
                limpiarplayer();
            }
        });
        //Boton play del reproductor
        btnPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //llamar al metodo que gestiona la reproduccion o pause
                audioPlay(URL_BASE + PostAdapter.items.get(positionglobal).getAudio());
            }
        });
        //boton de informacion
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //llamo al metodo de cargar bio
                biografia();
            }
        });

        //si tiene internet que espere 4 segundos para desaparecer el splash
        if (hayinternet){
            splashLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //ocultamos el layout Splash
                    splashLayout.setVisibility(View.GONE);
                }
            }, 4000);

        }

    }

    /**
     * Toggles playback. When stopped, it sets the source and prepares asynchronously, disabling
     * the button until onPrepared so a second tap cannot start another load. When playing, it
     * stops and resets, so the next play loads the audio again from the start.
     */
    private void audioPlay(String urlaudios){
        if(!playerOn) {
            //el reproductor esta apagado
            //muestro el loading del audio
            loading.setVisibility(View.VISIBLE);
            loadingbool=true;
            //desactivo el boton de play/stop mientras carga
            btnPlayer.setClickable(false);
            btnPlayer.setEnabled(false);
            //cargo la url del audio
            try {
                playerMp3.setDataSource(urlaudios);
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing to prepare: the controls go back to stopped and the error is shown.
                limpiarplayer();
                Toast toast = Toast.makeText(getApplicationContext(), "Error en la conexion de Internet, no se puede acceder a los datos."
                        , Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            // Returns immediately. Playback starts later in onPrepared.
            playerMp3.prepareAsync();
            //Barra de progreso del audio
            seekPlayerbar.setProgress(0);
            // The bar uses a 0–100 scale. A drag is converted back to a time with
            // utils.progressToTimer against the total duration.
            seekPlayerbar.setMax(100);
            utils = new Player_utilities();
            //metodo que mueve la barra
            updateProgressBar();

            //metodo que maneja la barra de progreso
            seekPlayerbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //deja de actualizar la barra mientras se toca
                    mHandler.removeCallbacks(mUpdateTimeTask);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //contiene el seteo del tiempo del audio al pulsar en la barra con el dedo
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    // The duration is in milliseconds, as is the position passed to seekTo.
                    int totalDuration = playerMp3.getDuration();
                    int currentPosition = utils.progressToTimer(seekBar.getProgress(),
                            totalDuration);
                    // Busca que el audio siga en la misma posicion
                    playerMp3.seekTo(currentPosition);
                    // actualiza barra
                    updateProgressBar();
                }
            });
            //evento que se ejecuta cuando se prepara el audio y puede mostrar el progresbar
            playerMp3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //reproduzco audio
                    playerMp3.start();
                    //pongo en true la var boliana para saber si esta play
                    playerOn=true;
                    //le cambio la imagen al boton
                    btnPlayer.setImageResource(R.drawable.icon_stop);
                    //oculto el loading
                    loading.setVisibility(View.INVISIBLE);
                    loadingbool=false;
                    //activo nuevamente el boton de play/stop
                    btnPlayer.setClickable(true);
                    btnPlayer.setEnabled(true);
                }
            });


        }
        else{
            playerMp3.stop();
            //Resetea a su configuracion inicial como si recien se hubiera creado
            // la instancia de MediaPlayer
            playerMp3.reset();
            //pongo en false la var boliana para saber si esta play
            playerOn=false;
            //tomo la barra y seteo por cero el progreso
            seekPlayerbar.setProgress(0);
            //paro el background
            mHandler.removeCallbacks(mUpdateTimeTask);
            //le cambio la imagen al boton
            btnPlayer.setImageResource(R.drawable.icon_play);
        }


    }

    /**
     * The first tick runs 100 ms later. The task then reposts itself, so it runs until
     * removeCallbacks is called.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    //metodo que actualiza el tiempo en la barra del player
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Both values are in milliseconds.
            long totalDuration = playerMp3.getDuration();
            long currentDuration = playerMp3.getCurrentPosition();

            // Muestro la cantidad en porcentaje de progreso
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            seekPlayerbar.setProgress(progress);

            // Actualizo el tiempo de la barra de progreso
            // Calling this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);

        }
    };

    /**
     * Returns the player and its controls to the stopped state when a panel closes or Back is
     * pressed. The player is reset only when it is prepared (playerOn) or loading (loadingbool),
     * and stopped first only when prepared, the states where the API allows it; getDuration is not
     * asked, since on an idle or loading player it moves it to the error state. The bar, icon,
     * flags and button are reset every time.
     */
    private void limpiarplayer(){
        //si se esta reproduciendo o hay algo cargado que limpie
        if(playerMp3.isPlaying()||playerOn||loadingbool) {
            if(playerOn){playerMp3.stop();}
            //Resetea a su configuracion inicial como si recien se hubiera creado
            // la instancia de MediaPlayer
            playerMp3.reset();
            //tomo la barra y seteo por cero el progreso
            seekPlayerbar.setProgress(0);
            //paro el background
            mHandler.removeCallbacks(mUpdateTimeTask);
            //le cambio la imagen al boton
            btnPlayer.setImageResource(R.drawable.icon_play);
        }
        seekPlayerbar.setProgress(0);
        //le cambio la imagen al boton
        btnPlayer.setImageResource(R.drawable.icon_play);
        //pongo en false la var boliana para saber si esta play
        playerOn=false;
        //oculto el progress bar si estaba cargando
        if(loadingbool){loading.setVisibility(View.INVISIBLE);loadingbool=false;}
        //activo nuevamente el boton de play/stop
        btnPlayer.setClickable(true);
        btnPlayer.setEnabled(true);
    }

    /**
     * Opens the bio panel. Its button listeners are set again each time it opens.
     */
    private void biografia(){
        //muestro layout
        bioLayoutVar= (RelativeLayout) findViewById(R.id.bioLayout);
        bioLayoutVar.setVisibility(View.VISIBLE);
        biolaybool=true;
        cerrarbio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bioLayoutVar.setVisibility(View.GONE);
                biolaybool=false;
            }
        });
        btnfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                // Restricts the match to activities that accept links opened from a browser.
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse(urlface));
                startActivity(browserIntent);
            }
        });
        btntwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse(urltwitter));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Stops the bar's updates and releases the player when the activity is destroyed.
     */
    @Override
    protected void onDestroy(){
        mHandler.removeCallbacks(mUpdateTimeTask);
        playerMp3.release();
        super.onDestroy();
    }

    /**
     * Back closes any open panel first. With both open, one press closes both. Only when none is
     * open does it clean up the player and leave.
     */
    @Override
    public void onBackPressed(){
        //paro la reproduccion y limpio el objeto
        if(biolaybool==false && playerlaybool==false){
            limpiarplayer();
            super.onBackPressed();
        }

        if(biolaybool==true){
            bioLayoutVar.setVisibility(View.GONE);
            biolaybool=false;
            limpiarplayer();
        }
        if(playerlaybool==true){
            playerLayout.setVisibility(View.GONE);
            playerlaybool=false;
            limpiarplayer();
        }

    }

}
