/*
 * Stand-in for the REST client library's image upload (package http): a multipart/form-data POST whose one part,
 * under the field name and file name given, is the bitmap as PNG.
 */
package http.requests;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ImageUploadRequest extends ApiRequest {

    public ImageUploadRequest(String path, Bitmap image, String name, String fileName) {
        super("POST", path, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, RequestBody.create(MediaType.get("image/png"), png(image))).build());
    }

    private static byte[] png(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
