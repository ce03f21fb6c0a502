/*
 * Holds one user record from a cloud response as plain fields, with a getter and setter for each
 * and no logic of its own. Gson maps each JSON key to the field of the same name, since no field
 * carries a serialized-name annotation. The @Expose marks decide which fields a Gson built with
 * excludeFieldsWithoutExposeAnnotation reads and writes. Implementing Serializable lets a filled
 * instance go through Java serialization, such as an Intent extra or Bundle. Nothing checks
 * values: absent keys leave Java defaults (null, 0, false), and the shoe list keeps its empty
 * starting list unless the JSON supplies one.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of an instance also writes each element of UserShoes, so it succeeds only
 * when UserShoesDataItem is itself serializable; the default ArrayList is.
 */
public class getUsersResponseData implements Serializable {
	/**
	 * UserId and _id are separate fields filled from separate keys; setting one never updates the
	 * other.
	 */
	@Expose
	private String UserId;
	/**
	 * Held as a float, so a JSON number with more than about seven significant digits is rounded
	 * when parsed: 1234567891 becomes 1234567936, because floats of that size are spaced 128
	 * apart.
	 */
	@Expose
	private float Birthday_s;
	@Expose
	private String Domain;
	/**
	 * A missing key leaves this and IdSet false, the same as an explicit false, so callers cannot
	 * tell the two apart.
	 */
	@Expose
	private boolean RegPhone;
	@Expose
	private boolean IdSet;
	/**
	 * Gson reads ints strictly: a value with a fraction such as 2.5 fails the whole parse with an
	 * exception rather than being truncated, and this holds for every int field here.
	 */
	@Expose
	private int Education;
	private int ShoeVersion;
	
	   @Expose
	    private String ResidenceDetail;
	    
		public String getResidenceDetail() {
			return ResidenceDetail;
		}

		public void setResidenceDetail(String residenceDetail) {
			ResidenceDetail = residenceDetail;
		}
		
	 /**
	  * The field name is the JSON key, leading underscore included, so renaming this field or __v
	  * breaks the mapping.
	  */
	 @Expose
	    private String _id;
	    @Expose
	    private String Email;
	    @Expose
	    private String Password;
	    @Expose
	    private int __v;
	    /**
	     * Dates are kept as the raw strings from the JSON; no format is parsed or checked here, so
	     * callers must handle empty, null or unexpected text.
	     */
	    @Expose
	    private String DisableDate;
	    @Expose
	    private String DisableUserId;
	    @Expose
	    private String ModifyDate;
	    @Expose
	    private String ModifyUserId;
	    @Expose
	    private String CreateDate;
	    @Expose
	    private String CreateUserId;
	    @Expose
	    private String LivingHabit;
	    @Expose
	    private String Interest;
	    @Expose
	    private String JobContent;
	    /**
	     * Profession, Education, Gender and the residence codes are plain ints with no range
	     * check, so any value the JSON or a caller supplies is kept.
	     */
	    @Expose
	    private int Profession;
	    /**
	     * Starts as an empty list, so code that iterates it after parsing a response without this
	     * key needs no null check; a JSON null for the key still replaces it with null.
	     */
	    @Expose
	    private List<UserShoesDataItem> UserShoes = new ArrayList<UserShoesDataItem>();
	    /**
	     * ResidenceCity and ResidenceProvince are stored independently; nothing checks that one
	     * matches the other.
	     */
	    @Expose
	    private int ResidenceCity;
	    @Expose
	    private int ResidenceProvince;
	    /**
	     * ShoeSize is a whole number while ClothingSize is free text, so a shoe size with a
	     * fraction cannot be held here and fails the parse.
	     */
	    @Expose
	    private int ShoeSize;
	    @Expose
	    private String ClothingSize;
	    @Expose
	    private String WeightUnit;
	    /**
	     * BodyWeight and Height are stored without any unit conversion; WeightUnit and HeightUnit
	     * are separate strings, and nothing here keeps a number and its unit in step.
	     */
	    @Expose
	    private int BodyWeight;
	    @Expose
	    private String HeightUnit;
	    @Expose
	    private int Height;
	    @Expose
	    private int Gender;
	    @Expose
	    private String Birthday;
	    @Expose
	    private String UserPhoto;
	    @Expose
	    private String Name;
	    @Expose
	    private String NickName;
	    @Expose
	    private String Phone;
	    
	    
	    /**
	     * Accessors return and store values exactly as given, with no validation or copying; a
	     * null String passes through unchanged.
	     */
	    public String getUserId() {
			return UserId;
		}

		public void setUserId(String userId) {
			UserId = userId;
		}

		public float getBirthday_s() {
			return Birthday_s;
		}

		public void setBirthday_s(float birthday_s) {
			Birthday_s = birthday_s;
		}

		public String getDomain() {
			return Domain;
		}

		public void setDomain(String domain) {
			Domain = domain;
		}

		public boolean isRegPhone() {
			return RegPhone;
		}

		public void setRegPhone(boolean regPhone) {
			RegPhone = regPhone;
		}

		public boolean isIdSet() {
			return IdSet;
		}

		public void setIdSet(boolean idSet) {
			IdSet = idSet;
		}

		public int getEducation() {
			return Education;
		}

		public void setEducation(int education) {
			Education = education;
		}

		public int getShoeVersion() {
			return ShoeVersion;
		}

		/**
		 * Because Gson skips ShoeVersion when only exposed fields are handled, a value set here
		 * does not appear in JSON written by such a Gson.
		 */
		public void setShoeVersion(int shoeVersion) {
			ShoeVersion = shoeVersion;
		}

		/**
	     * 
	     * @return
	     *     The _id
	     */
	    public String get_id() {
	        return _id;
	    }

	    /**
	     * 
	     * @param _id
	     *     The _id
	     */
	    public void set_id(String _id) {
	        this._id = _id;
	    }

	    /**
	     * 
	     * @return
	     *     The Email
	     */
	    public String getEmail() {
	        return Email;
	    }

	    /**
	     * 
	     * @param Email
	     *     The Email
	     */
	    public void setEmail(String Email) {
	        this.Email = Email;
	    }

	    /**
	     * 
	     * @return
	     *     The Password
	     */
	    public String getPassword() {
	        return Password;
	    }

	    /**
	     * 
	     * @param Password
	     *     The Password
	     */
	    public void setPassword(String Password) {
	        this.Password = Password;
	    }

	    /**
	     * 
	     * @return
	     *     The __v
	     */
	    public int get__v() {
	        return __v;
	    }

	    /**
	     * 
	     * @param __v
	     *     The __v
	     */
	    public void set__v(int __v) {
	        this.__v = __v;
	    }

	    /**
	     * 
	     * @return
	     *     The DisableDate
	     */
	    public String getDisableDate() {
	        return DisableDate;
	    }

	    /**
	     * 
	     * @param DisableDate
	     *     The DisableDate
	     */
	    public void setDisableDate(String DisableDate) {
	        this.DisableDate = DisableDate;
	    }

	    /**
	     * 
	     * @return
	     *     The DisableUserId
	     */
	    public String getDisableUserId() {
	        return DisableUserId;
	    }

	    /**
	     * 
	     * @param DisableUserId
	     *     The DisableUserId
	     */
	    public void setDisableUserId(String DisableUserId) {
	        this.DisableUserId = DisableUserId;
	    }

	    /**
	     * 
	     * @return
	     *     The ModifyDate
	     */
	    public String getModifyDate() {
	        return ModifyDate;
	    }

	    /**
	     * 
	     * @param ModifyDate
	     *     The ModifyDate
	     */
	    public void setModifyDate(String ModifyDate) {
	        this.ModifyDate = ModifyDate;
	    }

	    /**
	     * 
	     * @return
	     *     The ModifyUserId
	     */
	    public String getModifyUserId() {
	        return ModifyUserId;
	    }

	    /**
	     * 
	     * @param ModifyUserId
	     *     The ModifyUserId
	     */
	    public void setModifyUserId(String ModifyUserId) {
	        this.ModifyUserId = ModifyUserId;
	    }

	    /**
	     * 
	     * @return
	     *     The CreateDate
	     */
	    public String getCreateDate() {
	        return CreateDate;
	    }

	    /**
	     * 
	     * @param CreateDate
	     *     The CreateDate
	     */
	    public void setCreateDate(String CreateDate) {
	        this.CreateDate = CreateDate;
	    }

	    /**
	     * 
	     * @return
	     *     The CreateUserId
	     */
	    public String getCreateUserId() {
	        return CreateUserId;
	    }

	    /**
	     * 
	     * @param CreateUserId
	     *     The CreateUserId
	     */
	    public void setCreateUserId(String CreateUserId) {
	        this.CreateUserId = CreateUserId;
	    }

	    /**
	     * 
	     * @return
	     *     The LivingHabit
	     */
	    public String getLivingHabit() {
	        return LivingHabit;
	    }

	    /**
	     * 
	     * @param LivingHabit
	     *     The LivingHabit
	     */
	    public void setLivingHabit(String LivingHabit) {
	        this.LivingHabit = LivingHabit;
	    }

	    /**
	     * 
	     * @return
	     *     The Interest
	     */
	    public String getInterest() {
	        return Interest;
	    }

	    /**
	     * 
	     * @param Interest
	     *     The Interest
	     */
	    public void setInterest(String Interest) {
	        this.Interest = Interest;
	    }

	    /**
	     * 
	     * @return
	     *     The JobContent
	     */
	    public String getJobContent() {
	        return JobContent;
	    }

	    /**
	     * 
	     * @param JobContent
	     *     The JobContent
	     */
	    public void setJobContent(String JobContent) {
	        this.JobContent = JobContent;
	    }

	    /**
	     * 
	     * @return
	     *     The Profession
	     */
	    public int getProfession() {
	        return Profession;
	    }

	    /**
	     * 
	     * @param Profession
	     *     The Profession
	     */
	    public void setProfession(int Profession) {
	        this.Profession = Profession;
	    }

	    /**
	     * 
	     * @return
	     *     The UserShoes
	     */
	    public List<UserShoesDataItem> getUserShoes() {
	        // Returns the live list, not a copy, so adding or removing items through it changes
	        // this object.
	        return UserShoes;
	    }

	    /**
	     * 
	     * @param UserShoes
	     *     The UserShoes
	     */
	    public void setUserShoes(List<UserShoesDataItem> UserShoes) {
	        // Keeps the caller's list reference, so later changes to that list show here; passing
	        // null makes getUserShoes return null.
	        this.UserShoes = UserShoes;
	    }

	    /**
	     * 
	     * @return
	     *     The ResidenceCity
	     */
	    public int getResidenceCity() {
	        return ResidenceCity;
	    }

	    /**
	     * 
	     * @param ResidenceCity
	     *     The ResidenceCity
	     */
	    public void setResidenceCity(int ResidenceCity) {
	        this.ResidenceCity = ResidenceCity;
	    }

	    /**
	     * 
	     * @return
	     *     The ResidenceProvince
	     */
	    public int getResidenceProvince() {
	        return ResidenceProvince;
	    }

	    /**
	     * 
	     * @param ResidenceProvince
	     *     The ResidenceProvince
	     */
	    public void setResidenceProvince(int ResidenceProvince) {
	        this.ResidenceProvince = ResidenceProvince;
	    }

	    /**
	     * 
	     * @return
	     *     The ShoeSize
	     */
	    public int getShoeSize() {
	        return ShoeSize;
	    }

	    /**
	     * 
	     * @param ShoeSize
	     *     The ShoeSize
	     */
	    public void setShoeSize(int ShoeSize) {
	        this.ShoeSize = ShoeSize;
	    }

	    /**
	     * 
	     * @return
	     *     The ClothingSize
	     */
	    public String getClothingSize() {
	        return ClothingSize;
	    }

	    /**
	     * 
	     * @param ClothingSize
	     *     The ClothingSize
	     */
	    public void setClothingSize(String ClothingSize) {
	        this.ClothingSize = ClothingSize;
	    }

	    /**
	     * 
	     * @return
	     *     The WeightUnit
	     */
	    public String getWeightUnit() {
	        return WeightUnit;
	    }

	    /**
	     * 
	     * @param WeightUnit
	     *     The WeightUnit
	     */
	    public void setWeightUnit(String WeightUnit) {
	        this.WeightUnit = WeightUnit;
	    }

	    /**
	     * 
	     * @return
	     *     The BodyWeight
	     */
	    public int getBodyWeight() {
	        return BodyWeight;
	    }

	    /**
	     * 
	     * @param BodyWeight
	     *     The BodyWeight
	     */
	    public void setBodyWeight(int BodyWeight) {
	        this.BodyWeight = BodyWeight;
	    }

	    /**
	     * 
	     * @return
	     *     The HeightUnit
	     */
	    public String getHeightUnit() {
	        return HeightUnit;
	    }

	    /**
	     * 
	     * @param HeightUnit
	     *     The HeightUnit
	     */
	    public void setHeightUnit(String HeightUnit) {
	        this.HeightUnit = HeightUnit;
	    }

	    /**
	     * 
	     * @return
	     *     The Height
	     */
	    public int getHeight() {
	        return Height;
	    }

	    /**
	     * 
	     * @param Height
	     *     The Height
	     */
	    public void setHeight(int Height) {
	        this.Height = Height;
	    }

	    /**
	     * 
	     * @return
	     *     The Gender
	     */
	    public int getGender() {
	        return Gender;
	    }

	    /**
	     * 
	     * @param Gender
	     *     The Gender
	     */
	    public void setGender(int Gender) {
	        this.Gender = Gender;
	    }

	    /**
	     * 
	     * @return
	     *     The Birthday
	     */
	    public String getBirthday() {
	        // The text Birthday sits beside the numeric Birthday_s; they are independent fields,
	        // and neither setter updates the other.
	        return Birthday;
	    }

	    /**
	     * 
	     * @param Birthday
	     *     The Birthday
	     */
	    public void setBirthday(String Birthday) {
	        this.Birthday = Birthday;
	    }

	    /**
	     * 
	     * @return
	     *     The UserPhoto
	     */
	    public String getUserPhoto() {
	        return UserPhoto;
	    }

	    /**
	     * 
	     * @param UserPhoto
	     *     The UserPhoto
	     */
	    public void setUserPhoto(String UserPhoto) {
	        this.UserPhoto = UserPhoto;
	    }

	    /**
	     * 
	     * @return
	     *     The Name
	     */
	    public String getName() {
	        return Name;
	    }

	    /**
	     * 
	     * @param Name
	     *     The Name
	     */
	    public void setName(String Name) {
	        this.Name = Name;
	    }

	    /**
	     * 
	     * @return
	     *     The NickName
	     */
	    public String getNickName() {
	        return NickName;
	    }

	    /**
	     * 
	     * @param NickName
	     *     The NickName
	     */
	    public void setNickName(String NickName) {
	        this.NickName = NickName;
	    }

	    /**
	     * 
	     * @return
	     *     The Phone
	     */
	    public String getPhone() {
	        return Phone;
	    }

	    /**
	     * 
	     * @param Phone
	     *     The Phone
	     */
	    public void setPhone(String Phone) {
	        this.Phone = Phone;
	    }}
