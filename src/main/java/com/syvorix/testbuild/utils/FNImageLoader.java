/*
 * Downloads skin images whose URLs are stored as skin properties, caches them as PNG files in an
 * app-private directory and reads them back. Each name is a "cls property" pair. loadAll resolves
 * every pair to its URL through DBController and keeps two parallel lists. It then starts a chain
 * of GetAllImages tasks that work from the last index down, one download at a time, and call the
 * listener once index 0 is done. The lists, the index and the listener live on the shared
 * instance, so a second loadAll during a chain replaces the state the running chain reads.
 * loadImage fetches one image straight into an ImageView and caches it as well.
 */
package com.syvorix.testbuild.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.syvorix.testbuild.FNApplication;
import com.syvorix.testbuild.Interaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

public class FNImageLoader {
    private static FNImageLoader fnImageLoader;

    private FNImageLoader(){}

    public static FNImageLoader getInstance(){
        if(fnImageLoader == null)
            fnImageLoader = new FNImageLoader();
        return fnImageLoader;
    }

    /**
     * Parallel to names: images.get(i) is the URL for names.get(i).
     */
    private ArrayList<String> images;
    private ArrayList<String> names;
    /**
     * Index of the next download, counting down to 0.
     */
    private int pos = 0;
    private Interaction.RequestListener onFinish;

    public void loadAll(Interaction.RequestListener onFinish){
        this.onFinish = onFinish;
        images = new ArrayList<>();
        names = new ArrayList<>(Arrays.asList(FNskin.images));
        for(String props: names){
            // Each entry is split on spaces; only the first two tokens, cls and property, are
            // used.
            String[] cls_props = props.split(" ");
            images.add(DBController.getInstance().getSkinProperty(cls_props[0], cls_props[1]));
        }
        // For an empty list pos is -1, so the first task's get fails inside its catch, and the
        // check pos <= 0 then calls the listener straight away.
        pos = images.size()-1;
        new GetAllImages().execute();
    }

    public void loadAll(ArrayList<String> names, Interaction.RequestListener onFinish){
        this.onFinish = onFinish;
        // The caller's list is kept, not copied, and is read by index while the chain runs.
        this.names = names;
        images= new ArrayList<>();
        for(String props: names){
            String[] cls_props = props.split(" ");
            images.add(DBController.getInstance().getSkinProperty(cls_props[0], cls_props[1]));
        }
        pos = images.size()-1;
        new GetAllImages().execute();
    }

    /**
     * Writes filename.png into the private "img" directory. PNG compression ignores the quality of
     * 100. Returns "success", or null after a failure.
     */
    public static String saveImage(Bitmap bitmap, String filename){

        String stored = null;
        ContextWrapper cw = new ContextWrapper(FNApplication.getAppContext());
        File imgDir = cw.getDir("img", Context.MODE_PRIVATE);
        imgDir.mkdir();

        File file = new File(imgDir.getAbsoluteFile(), filename + ".png");

        try{
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            stored = "success";

        }catch(Exception e){
            e.printStackTrace();
        }
        return stored;
    }

    /**
     * fileName is appended to the directory path as it is, so callers pass it with a leading "/".
     * Returns null when the external storage root does not exist.
     */
    public static File getImage(String fileName){
        File file = null;
        try {
            String path = Environment.getExternalStorageDirectory().toString();
            File dir = new File(path);
            if (!dir.exists())
                return null;

            ContextWrapper cw = new ContextWrapper(FNApplication.getAppContext());
            File imgDir = cw.getDir("img", Context.MODE_PRIVATE);
            file = new File(imgDir.getAbsolutePath() + fileName);
        }
        catch (Exception e){ e.printStackTrace();}
        return file;
    }

    public Bitmap getBitmap(String name){
        File file = getImage("/"+ name + ".png");
        try {
            // decodeFile returns null for a missing or unreadable file.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the whole file to test it, so true means a readable image is stored, not merely that
     * a file exists.
     */
    public static boolean checkIfImageExists(String name) {
        Bitmap b = null;

        File file = getImage("/" + name + ".png");
        String path = null;
        try {
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path != null)
            b = BitmapFactory.decodeFile(path);
        if (b == null || b.equals("")) {
            return false;
        }
        return true;
    }

    public void loadImage(String property, ImageView view){
        String[] cls_props = property.split(" ");
        // The image is saved under the full property string, the same name loadAll uses for it.
        new GetImages(DBController.getInstance().getSkinProperty(cls_props[0], cls_props[1]), view, property).execute();
    }

    // Downloads the images one by one, from the last index down to the first
    private class GetAllImages extends AsyncTask<Object, Object, Object>{

        private Bitmap bitmap;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // The stored URL is URL-decoded as UTF-8 first. Any failure leaves bitmap null, so
                // that image is skipped and the chain goes on.
                java.net.URL url = new URL(URLDecoder.decode(images.get(pos), "UTF-8"));
                URLConnection conn = url.openConnection();
                InputStream in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if(bitmap != null){
                String image_name = names.get(pos);
                saveImage(bitmap, image_name);
            }
            // Runs on the main thread; starting the next task only from here keeps the downloads
            // one at a time.
            if(pos <= 0) onFinish.onReceived(null);
            else {
                pos--;
                new GetAllImages().execute();
            }
        }
    }

    private class GetImages extends AsyncTask<Object, Object, Object>{

        private Bitmap bitmap;
        private String requestUrl;
        private String imgName;
        private ImageView imgView;

        private GetImages(String requestUrl, ImageView view, String imgName){
            this.requestUrl=requestUrl;
            this.imgName = imgName;
            this.imgView  = view;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Uses the URL without decoding it, unlike GetAllImages.
                java.net.URL url = new URL(requestUrl);
                URLConnection conn = url.openConnection();
                InputStream in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // A failed download passes a null bitmap here, which clears the view.
            if(imgView!= null)
                imgView.setImageBitmap(bitmap);
            if(bitmap != null)
                saveImage(bitmap, imgName);
        }
    }
}
