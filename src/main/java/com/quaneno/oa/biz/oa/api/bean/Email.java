/*
 * Mirrors one mail or meeting item, keeping the capitalized field names of the data it is filled
 * from. Recipients are split across To, Cc and Bcc address lists, and meeting invitees across
 * required and optional attendee lists. The body, flag and attachments are nested beans. Most
 * times and counts are held as strings, while Size is a long. The nested ItemId pairs a unique id
 * with a change key and is reused by the address and attendee beans.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class Email extends BaseBean {
    public String Subject;
    public EmailAddressBody Body;
    public List<EmailAttendee> OptionalAttendees;
    public List<String> Categories;
    public String ConversationId;
    public String Start;
    public String End;
    public String Culture;
    public String ItemClass;
    public boolean IsRead;
    public boolean IsDraft;
    public String ParentFolderId;
    public boolean IsReadReceiptRequested;
    public String Location;
    public boolean IsAssociated;
    public List<EmailAddress> BccRecipients;
    public String LastModifiedName;
    public String FixTime;
    public String LastModifiedTime;
    public String ClientInfoString;
    public String DateTimeSent;
    public List<EmailAddress> CcRecipients;
    public String When;
    public String ConflictingMeetingCount;
    public long Size;
    public String AssociatedAppointmentId;
    public EmailAddress ReceivedRepresenting;
    public String Preview;
    public int Sensitivity;
    public boolean HasAttachments;
    public List<EmailAddress> ReplyTo;
    public EmailAddress ReceivedBy;
    public List<EmailAddress> ToRecipients;
    public String PidLidGlobalObjectId;
    public EmailAddress Sender;
    public boolean IsMeeting;
    public String PidLidCleanGlobalObjectId;
    public String DateTimeCreated;
    public String AdjacentMeetingCount;
    public String PidLidClientIntent;
    public boolean IsFromInteralEmail;
    public String Importance;
    public String DisplayTo;
    public String DateTimeReceived;
    public EmailAddress Organizer;
    public String Id;
    public String ErrorTip; // 错误信息提示
    public EmailFlag Flag;
    public List<EmailAttendee> RequiredAttendees;
    public String LogTriggerAction;
    public EmailAddress From;
    public List<EmailAttachment> Attachments;

    /**
     * A local selection flag that starts as false.
     */
    public boolean isSelected;

    /**
     * As a non-static inner class, creating one with new needs an enclosing Email instance;
     * EmailAddress and EmailAttendee refer to it as the type of their Id fields.
     */
    public class ItemId extends BaseBean {
        public String UniqueId;
        public String ChangeKey;
    }
}
