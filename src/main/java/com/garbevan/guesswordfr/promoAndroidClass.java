/*
 * A DynamoDB mapper bean: each private string field maps to the attribute named in its getter's
 * annotation, in table promo_android, with id as the hash key. The mapper fills loaded rows
 * through the paired setters, so each getter needs a matching setter. Values are plain strings and
 * are stored as given.
 */
package com.garbevan.guesswordfr;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A promoted app, as StartActivity.LoadAdvert scans it from DynamoDB.
 */
@DynamoDBTable(tableName = "promo_android")
public class promoAndroidClass {
    private String id;
    private String name;
    private String image;
    private String iconImage;
    private String link;
    private String package_name;

    /**
     * No range key is declared, so a row is found by id alone.
     */
    @DynamoDBHashKey(attributeName = "id")
    public String getid() { return id; }
    public void setid(String id) { this.id = id; }

    @DynamoDBAttribute(attributeName = "name")
    public String getname() { return name; }
    public void setname(String name) { this.name = name; }

    @DynamoDBAttribute(attributeName = "image")
    public String getimage() { return image; }
    public void setimage(String image) { this.image = image; }

    @DynamoDBAttribute(attributeName = "iconImage")
    public String getIconImage() { return iconImage; }
    public void setIconImage(String iconImage) { this.iconImage = iconImage; }

    @DynamoDBAttribute(attributeName = "link")
    public String getlink() { return link; }
    public void setlink(String link) { this.link = link; }

    /**
     * The attribute name keeps the underscore, so the stored attribute is named exactly
     * package_name.
     */
    @DynamoDBAttribute(attributeName = "package_name")
    public String getpackage_name() { return package_name; }
    public void setpackage_name(String package_name) { this.package_name = package_name; }
}
