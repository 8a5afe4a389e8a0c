package com.obritec.exoplayerplugin.MetaData;

public class TaleMetaData {
    public int Identifier;
    public int CompositionType; // the tales composition type
    public int taleVOResource;
    public int taleAdditionalAudioResource;
    public String NameInActivity;
    public String Name;
    public int talePreviewResource;
    public int IndexInActivity;

    public TaleMetaData(int identifier, int compositionType, int taleVOResource, int taleAdditionalAudioResource, String nameInActivity, String name, int talePreviewResource){
        this.Identifier = identifier;
        this.CompositionType = compositionType;
        this.taleVOResource = taleVOResource;
        this.taleAdditionalAudioResource = taleAdditionalAudioResource;
        this.NameInActivity = nameInActivity;
        this.Name = name;
        this.talePreviewResource = talePreviewResource;
    }
}
