/*
 * MetadataModel holds provider and product metadata and converts it to and from a string-keyed
 * map. It can be filled from a map whose values are strings (populateMetadataModel) or from
 * ConfigSettingCache (populateMetadataModelFromRCSConfigSettings). It writes itself back into a
 * map with populateMetadataModelMap, where the numeric and flag fields go out as numbers.
 * isMetadataModelChanged checks a string map against the current values, treating missing numeric
 * keys as the defaults 0, 0 and 1. All numeric text goes through getNumber, which turns text it
 * cannot parse into 0.
 */
package com.sysavio.tstv.rcs.model;

import com.sysavio.tstv.rcs.util.ConfigSettingCache;

import java.util.Map;

public class MetadataModel extends BaseModel implements Cloneable
{
    private static final long serialVersionUID = 1724155820125136981L;

    private String providerQaContact;

    /**
     * Defaults to false. The populate methods set it to true only when the source flag parses to
     * exactly 1.
     */
    private Boolean catalogEntry = Boolean.FALSE;

    private String billingId;

    private String mpaaRating;

    private String tvRating;

    private String providerId;

    private String providerName;

    private String product;

    private String category;

    private String audioType;

    /**
     * Default used when a source has no maxCopies value. isMetadataModelChanged treats a missing
     * key as 0 for the same reason.
     */
    private Integer maxCopies = 0;

    private Integer previewPeriod = 0;

    /**
     * Defaults to 1, not 0, and isMetadataModelChanged treats a missing redundancyCount key as 1
     * to match.
     */
    private Integer redundancyCount = 1;

    public MetadataModel()
    {
    }

    public MetadataModel(Map<String, Object> map)
    {
        // Calls the overridable method populateMetadataModel from the constructor, so a subclass
        // override would run before that subclass's own fields are initialised.
        populateMetadataModel(map);
    }

    public String getProviderQaContact()
    {
        return providerQaContact;
    }

    public void setProviderQaContact(String providerQaContact)
    {
        this.providerQaContact = providerQaContact;
    }

    public Boolean getCatalogEntry()
    {
        return catalogEntry;
    }

    public void setCatalogEntry(Boolean catalogEntry)
    {
        this.catalogEntry = catalogEntry;
    }

    public String getBillingId()
    {
        return billingId;
    }

    public void setBillingId(String billingId)
    {
        this.billingId = billingId;
    }

    public String getMpaaRating()
    {
        return mpaaRating;
    }

    public void setMpaaRating(String mpaaRating)
    {
        this.mpaaRating = mpaaRating;
    }

    public String getTvRating()
    {
        return tvRating;
    }

    public void setTvRating(String tvRating)
    {
        this.tvRating = tvRating;
    }

    public String getProviderId()
    {
        return providerId;
    }

    public void setProviderId(String providerId)
    {
        this.providerId = providerId;
    }

    public String getProviderName()
    {
        return providerName;
    }

    public void setProviderName(String providerName)
    {
        this.providerName = providerName;
    }

    public String getProduct()
    {
        return product;
    }

    public void setProduct(String product)
    {
        this.product = product;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getAudioType()
    {
        return audioType;
    }

    public void setAudioType(String audioType)
    {
        this.audioType = audioType;
    }

    public Integer getMaxCopies()
    {
        return maxCopies;
    }

    public void setMaxCopies(Integer maxCopies)
    {
        this.maxCopies = maxCopies;
    }

    public Integer getPreviewPeriod()
    {
        return previewPeriod;
    }

    public void setPreviewPeriod(Integer previewPeriod)
    {
        this.previewPeriod = previewPeriod;
    }

    public Integer getRedundancyCount()
    {
        return redundancyCount;
    }

    public void setRedundancyCount(Integer redundancyCount)
    {
        this.redundancyCount = redundancyCount;
    }

    /**
     * Reads map values by casting them to String, so a non-string value such as an Integer raises
     * ClassCastException. The string fields are overwritten even when their key is absent and
     * become null. category is not read here.
     */
    public void populateMetadataModel(Map<String, Object> map)
    {
        this.billingId = (String)map.get("billingId");
        this.providerQaContact = (String)map.get("providerQaContact");
        String catalogEntryFlag = (String)map.get("catalogEntry");
        // "1" gives true; "0", "2" and text that cannot be parsed give false through getNumber; a
        // missing or empty value gives false.
        if (catalogEntryFlag != null && !catalogEntryFlag.isEmpty())
        {
            // that's for boolean
            this.catalogEntry = getNumber(catalogEntryFlag) == 1;
        }
        else
        {
            this.catalogEntry = false;
        }
        this.mpaaRating = (String)map.get("mpaaRating");
        this.tvRating = (String)map.get("tvRating");
        this.providerId = (String)map.get("provider");
        this.providerName = (String)map.get("providerName");
        this.product = (String)map.get("product");
        this.audioType = (String)map.get("audioType");
        // The numeric fields change only when their key is present. An absent key keeps the
        // current value, which is the default (0, 0 or 1) on a new instance.
        if (map.get("maxCopies") != null)
        {
            this.maxCopies = getNumber((String)map.get("maxCopies"));
        }
        if (map.get("previewPeriod") != null)
        {
            this.previewPeriod = getNumber((String)map.get("previewPeriod"));
        }
        if (map.get("redundancyCount") != null)
        {
            this.redundancyCount = getNumber((String)map.get("redundancyCount"));
        }
    }

    /**
     * Writes the model's properties into the given map.
     * 
     * @param map
     */
    public void populateMetadataModelMap(Map<String, Object> map)
    {
        map.put("billingId", this.billingId);
        map.put("providerQaContact", this.providerQaContact);
        // Written as the number 1 or 0, whereas populateMetadataModel expects a string. Feeding
        // this map straight back into populateMetadataModel would therefore fail at the cast. The
        // unboxing also needs catalogEntry to be non-null.
        map.put("catalogEntry", this.catalogEntry ? 1 : 0);
        map.put("mpaaRating", this.mpaaRating);
        map.put("tvRating", this.tvRating);
        map.put("provider", this.providerId);
        map.put("providerName", providerName);
        // Joins the two values with a colon, for example "P12:Acme". Null parts appear as the text
        // "null", so two nulls give "null:null".
        map.put("providerIdAndName", this.providerId+":"+this.providerName);
        map.put("product", this.product);
        map.put("audioType", this.audioType);
        // The numeric fields go out as Integer objects, unlike the strings that
        // populateMetadataModel and isMetadataModelChanged cast their values to.
        map.put("maxCopies", this.maxCopies);
        map.put("previewPeriod", this.previewPeriod);
        map.put("redundancyCount", this.redundancyCount);
    }

    @Override
    public MetadataModel clone() throws CloneNotSupportedException
    {
        // A field-by-field copy. The fields declared here are String, Boolean and Integer values,
        // which cannot be modified, so sharing them does not link the copy to the original.
        return (MetadataModel)super.clone();
    }
    
    /**
     * Mirrors populateMetadataModel but reads from the shared ConfigSettingCache and also sets
     * category. The singleton is fetched again for each key, and each numeric key is looked up
     * twice, once for the null check and once to parse.
     */
    public void populateMetadataModelFromRCSConfigSettings()
    {
        this.billingId = ConfigSettingCache.getConfigSettingCache().getValue("billingId");
        this.providerQaContact = ConfigSettingCache.getConfigSettingCache().getValue("providerQaContact");
        String catalogEntryFlag = ConfigSettingCache.getConfigSettingCache().getValue("catalogEntry");
        if (catalogEntryFlag != null && !catalogEntryFlag.isEmpty())
        {
            // that's for boolean
            this.catalogEntry = getNumber(catalogEntryFlag) == 1;
        }
        else
        {
            this.catalogEntry = false;
        }
        this.mpaaRating = ConfigSettingCache.getConfigSettingCache().getValue("mpaaRating");
        this.tvRating = ConfigSettingCache.getConfigSettingCache().getValue("tvRating");
        this.providerId = ConfigSettingCache.getConfigSettingCache().getValue("provider");
        this.providerName = ConfigSettingCache.getConfigSettingCache().getValue("providerName");
        this.product = ConfigSettingCache.getConfigSettingCache().getValue("product");
        this.category = ConfigSettingCache.getConfigSettingCache().getValue("category");
        this.audioType = ConfigSettingCache.getConfigSettingCache().getValue("audioType");

        // As in the map version, a missing setting leaves the current numeric value unchanged.
        if (ConfigSettingCache.getConfigSettingCache().getValue("maxCopies") != null)
        {
            this.maxCopies = getNumber(ConfigSettingCache.getConfigSettingCache().getValue("maxCopies"));
        }
        if (ConfigSettingCache.getConfigSettingCache().getValue("previewPeriod") != null)
        {
            this.previewPeriod = getNumber(ConfigSettingCache.getConfigSettingCache().getValue("previewPeriod"));
        }
        if (ConfigSettingCache.getConfigSettingCache().getValue("redundancyCount") != null)
        {
            this.redundancyCount = getNumber(ConfigSettingCache.getConfigSettingCache().getValue("redundancyCount"));
        }
    }
    
    /**
     * Any parse failure, including null or empty text and numbers outside the int range, becomes
     * 0. For example "12" gives 12 and "12a" gives 0. Callers therefore cannot tell an explicit 0
     * from bad input.
     */
    private int getNumber(String number)
    {
        int result = 0;
        try
        {
            result = Integer.parseInt(number);
        }
        catch (NumberFormatException nfe)
        {
            // unparsable values count as 0
        }

        return result;
    }

    /**
     * Returns true at the first difference found. The string fields are compared by calling equals
     * on this object's values, so each of them must be non-null here, while a missing map value
     * just counts as a change. The flag and numeric fields are compared after parsing with
     * getNumber, so for example a maxCopies value of "abc" matches a field value of 0.
     */
    public boolean isMetadataModelChanged(Map<String, Object> map)
    {
        if (!this.billingId.equals((String)map.get("billingId"))) return true;
        if (!this.providerQaContact.equals((String)map.get("providerQaContact"))) return true;
        if (!this.mpaaRating.equals((String)map.get("mpaaRating"))) return true;
        if (!this.tvRating.equals((String)map.get("tvRating"))) return true;
        if (!this.providerId.equals((String)map.get("provider"))) return true;
        if (!this.providerName.equals((String)map.get("providerName"))) return true;
        if (!this.product.equals((String)map.get("product"))) return true;
        if (!this.category.equals((String)map.get("category"))) return true;
        if (!this.audioType.equals((String)map.get("audioType"))) return true;
        
        // Uses the same rule as the populate methods: a flag that parses to 1 means true, and a
        // missing or empty flag means false. This keeps a freshly populated model from reporting a
        // change against its own source.
        String catalogEntryFlag = (String)map.get("catalogEntry");
        if (catalogEntryFlag != null && !catalogEntryFlag.isEmpty())
        {
            // that's for boolean
            if (this.catalogEntry.booleanValue() != (getNumber(catalogEntryFlag) == 1)) return true;
        }
        else
        {
            if (this.catalogEntry.booleanValue()) return true;
        }
        if (map.get("maxCopies") != null)
        {
            // The Integer field is unboxed before comparing with the parsed int, so values are
            // compared by number rather than by object identity.
            if (this.maxCopies != getNumber((String)map.get("maxCopies"))) return true;
        }
        else
        {
            if (this.maxCopies != 0) return true;
        }
        if (map.get("previewPeriod") != null)
        {
            if (this.previewPeriod != getNumber((String)map.get("previewPeriod"))) return true;
        }
        else
        {
            if (this.previewPeriod != 0) return true;
        }
        if (map.get("redundancyCount") != null)
        {
            if (this.redundancyCount != getNumber((String)map.get("redundancyCount"))) return true;
        }
        else
        {
            // Compares against 1 because that is the default a new model keeps when the key is
            // absent.
            if (this.redundancyCount != 1) return true;            
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Covers exactly the thirteen fields that equals compares, so the two stay consistent. Any
        // fields held by BaseModel do not take part.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((audioType == null) ? 0 : audioType.hashCode());
        result = prime * result + ((billingId == null) ? 0 : billingId.hashCode());
        result = prime * result + ((catalogEntry == null) ? 0 : catalogEntry.hashCode());
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        result = prime * result + ((maxCopies == null) ? 0 : maxCopies.hashCode());
        result = prime * result + ((mpaaRating == null) ? 0 : mpaaRating.hashCode());
        result = prime * result + ((previewPeriod == null) ? 0 : previewPeriod.hashCode());
        result = prime * result + ((product == null) ? 0 : product.hashCode());
        result = prime * result + ((providerId == null) ? 0 : providerId.hashCode());
        result = prime * result + ((providerName == null) ? 0 : providerName.hashCode());
        result = prime * result + ((providerQaContact == null) ? 0 : providerQaContact.hashCode());
        result = prime * result + ((redundancyCount == null) ? 0 : redundancyCount.hashCode());
        result = prime * result + ((tvRating == null) ? 0 : tvRating.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        // The exact class must match, so a subclass instance never equals a MetadataModel. Each
        // field counts as equal when both sides are null or when they are equal by value.
        if (getClass() != obj.getClass()) return false;
        MetadataModel other = (MetadataModel)obj;
        if (audioType == null)
        {
            if (other.audioType != null) return false;
        }
        else if (!audioType.equals(other.audioType)) return false;
        if (billingId == null)
        {
            if (other.billingId != null) return false;
        }
        else if (!billingId.equals(other.billingId)) return false;
        if (catalogEntry == null)
        {
            if (other.catalogEntry != null) return false;
        }
        else if (!catalogEntry.equals(other.catalogEntry)) return false;
        if (category == null)
        {
            if (other.category != null) return false;
        }
        else if (!category.equals(other.category)) return false;
        if (maxCopies == null)
        {
            if (other.maxCopies != null) return false;
        }
        else if (!maxCopies.equals(other.maxCopies)) return false;
        if (mpaaRating == null)
        {
            if (other.mpaaRating != null) return false;
        }
        else if (!mpaaRating.equals(other.mpaaRating)) return false;
        if (previewPeriod == null)
        {
            if (other.previewPeriod != null) return false;
        }
        else if (!previewPeriod.equals(other.previewPeriod)) return false;
        if (product == null)
        {
            if (other.product != null) return false;
        }
        else if (!product.equals(other.product)) return false;
        if (providerId == null)
        {
            if (other.providerId != null) return false;
        }
        else if (!providerId.equals(other.providerId)) return false;
        if (providerName == null)
        {
            if (other.providerName != null) return false;
        }
        else if (!providerName.equals(other.providerName)) return false;
        if (providerQaContact == null)
        {
            if (other.providerQaContact != null) return false;
        }
        else if (!providerQaContact.equals(other.providerQaContact)) return false;
        if (redundancyCount == null)
        {
            if (other.redundancyCount != null) return false;
        }
        else if (!redundancyCount.equals(other.redundancyCount)) return false;
        if (tvRating == null)
        {
            if (other.tvRating != null) return false;
        }
        else if (!tvRating.equals(other.tvRating)) return false;
        return true;
    }
}
