/*
 * Posts an Incident to a server as JSON on a background thread and passes the numeric reply back
 * to a View. sendRequest starts a new AsyncTask; its background step serializes the incident with
 * Jackson, builds the URL from two string resources fetched through the View, posts it with
 * RestTemplate and parses the reply body as a Long, and onPostExecute hands that value to
 * view.requestResult on the main thread. Zero stands for every failure: a null incident, a
 * serialization error, a non-OK status or any exception during the exchange.
 */
package com.alnovan.assistant.Presenter;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.alnovan.assistant.Model.Incident;
import com.alnovan.assistant.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class IncidentPresenter {

    private View view;

    public IncidentPresenter(View view) {
        this.view = view;
    }

    public interface View {
        void requestResult(Long response);

        Resources getResourcesFromView();
    }

    public void sendRequest(Incident incident) throws IOException {
        if (incident != null){
            // A new task each time, since an AsyncTask instance can be executed only once.
            new SendToServer().execute(incident);
        } else {
            // A null incident is answered at once, on the calling thread, with zero and no network
            // call.
            this.view.requestResult(0l);
        }
    }

    private class SendToServer extends AsyncTask<Incident, Void, Long> {

        private RestTemplate restTemplate;

        SendToServer() {
            this.restTemplate = new RestTemplate();
        }

        @Override
        protected Long doInBackground(Incident... param) {
            Incident request = param[0];
            Long response;
            try {
                response = sendIncident(request);
            } catch (IOException e) {
                Log.d("sendIncident EXEPTION", e.toString());
                response = 0l;
            }
            return response;
        }

        @Override
        protected void onPostExecute(Long response) {
            // response is never null, since every path in doInBackground assigns a value.
            Log.d("DEBUG", "resieved response:" + response.toString());
            view.requestResult(response);
        }

        Long sendIncident(Incident incident) throws IOException {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Connection", "Close");

            String strRequest;
            ObjectMapper mapper = new ObjectMapper();
            strRequest = mapper.writeValueAsString(incident);
            System.out.println(strRequest);

            HttpEntity<String> requestEntity = new HttpEntity<String>(strRequest, headers);

            // Appends a UTF-8 string converter to this task's own template, which serves a single
            // send.
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
            ResponseEntity<String> responseEntity = null;
            Long uniqueIncidentID;

            String url = view.getResourcesFromView().getString(R.string.server) +
                    view.getResourcesFromView().getString(R.string.post_incident);

            try {
                responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
                if (responseEntity.getStatusCode().equals(HttpStatus.OK)) {
                    System.out.println(responseEntity.getBody());
                    // The body must be bare numeric text: "42" gives 42, while text such as "ok"
                    // throws NumberFormatException, caught below as zero.
                    uniqueIncidentID = Long.valueOf(responseEntity.getBody());
                } else {
                    uniqueIncidentID = 0l;
                }
            } catch (Exception e) {
                uniqueIncidentID = 0l;
            }

            return uniqueIncidentID;
        }
    }

}
