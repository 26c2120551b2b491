/*
 * Reads one scene record from a DataReader in its constructor: a skipped leading int, three Text
 * values, six ints, six booleans and six Position records, in the order the data holds them.
 */
package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.DataReader;

public class SceneData {
    public Position listD;
    public Text sceneA;
    public Text sceneB;
    public Text sceneC;

    public int valueP;
    public int valueQ;
    public int valueR;
    public int valueS;
    public int valueT;
    public int valueU;
    public boolean flagJ;
    public boolean flagK;
    public boolean flagL;
    public boolean flagM;
    public boolean flagN;
    public boolean flagO;
    public Position listH;
    public Position listI;
    public Position listF;
    public Position listG;
    public Position listE;

    public SceneData(DataReader data) {
        // The skipped int must still be read so that sceneA starts at the right place.
        data.readInt();
        sceneA = new Text(data);
        sceneB = new Text(data);
        sceneC = new Text(data);

        valueP = data.readInt();
        valueQ = data.readInt();
        valueR = data.readInt();
        valueS = data.readInt();
        valueT = data.readInt();
        valueU = data.readInt();

        flagJ = data.readBoolean();
        flagK = data.readBoolean();
        flagL = data.readBoolean();

        flagM = data.readBoolean();
        flagN = data.readBoolean();
        flagO = data.readBoolean();

        // The Position fields are filled in the order D, H, I, F, G, E, not in the order they are
        // declared; the data layout follows this read order, not the field names.
        listD = new Position(data);
        listH = new Position(data);
        listI = new Position(data);
        listF = new Position(data);
        listG = new Position(data);
        listE = new Position(data);
    }
}
