/*
 * Holds a contact message as public strings that Gson maps to and from the JSON keys given by each
 * SerializedName, such as click_id for clickId; toString joins them into one labelled line.
 */
package com.privinex.sdk.rest.form;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public final class ContactForm {

   @SerializedName("name")
   public String name;
   @SerializedName("email")
   public String email;
   @SerializedName("subject")
   public String subject;
   @SerializedName("message")
   public String message;
   @SerializedName("click_id")
   public String clickId;
   @SerializedName("offer_id")
   public String offerId;
   @SerializedName("offer_title")
   public String offerTitle;
   @SerializedName("completed_at")
   public String completedAt;

   /**
    * Fields that were never set print as the word null, because string concatenation turns a null
    * reference into that text.
    */
   @Override
   public final String toString() {
      return "Name: " + name
         + " email: " + email
         + " subject: " + subject
         + " completed at: " + completedAt
         + " offer name: " + offerTitle
         + " message: " + message
         + " click_id: " + clickId
         + " offer_id: " + offerId;
   }
}
