/*
 * Response model for the user's language settings: the JSON object under "lang" becomes a
 * LangState with one on/off flag each for en, es, de, fr and it. Callers that need a value when
 * the response gave none can use emptyState.
 */
package ru.dortaria.engster.network.models;

import com.google.gson.annotations.SerializedName;

public class GetUserLangs extends BaseModel {

    /**
     * The JSON key is "lang" while the field is langs, so renaming this annotation changes which
     * key is read.
     */
    @SerializedName("lang")
    private LangState langs;

    public LangState getLangs() {
        return langs;
    }

    public void setLangs(LangState langs) {
        this.langs = langs;
    }

    /**
     * One boolean per language; Gson fills each from the JSON key that matches the field name.
     */
    public static class LangState {

        private boolean en;
        private boolean es;
        private boolean de;
        private boolean fr;
        private boolean it;

        public boolean isEn() {
            return en;
        }

        public void setEn(boolean en) {
            this.en = en;
        }

        public boolean isEs() {
            return es;
        }

        public void setEs(boolean es) {
            this.es = es;
        }

        public boolean isDe() {
            return de;
        }

        public void setDe(boolean de) {
            this.de = de;
        }

        public boolean isFr() {
            return fr;
        }

        public void setFr(boolean fr) {
            this.fr = fr;
        }

        public boolean isIt() {
            return it;
        }

        public void setIt(boolean it) {
            this.it = it;
        }

        /**
         * Sets every flag to false explicitly, which matches the defaults of a new instance, and
         * returns a fresh, non-null state with all five languages off.
         */
        public static LangState emptyState(){
            LangState state = new LangState();
            state.setDe(false);
            state.setEn(false);
            state.setEs(false);
            state.setFr(false);
            state.setIt(false);
            return state;
        }
    }
}
