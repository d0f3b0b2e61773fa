package com.valderix.dictacorder;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one message with its attachments over SMTP, logged in with the given account. The server
 * is Gmail's unless the system properties mail.smtp.host, mail.smtp.port and mail.smtp.ssl.enable
 * name another.
 */
public class EmailSender {

    private String _user;
    private String _pass;
    private String[] _to;
    private String _from;
    private String _subject;
    private Multipart _multipart = new MimeMultipart();

    public EmailSender(String user, String pass) {
        _user = user;
        _pass = pass;
    }

    /**
     * The recording is attached as note_N.mp3, N being its note number.
     */
    public void addAttachment(File file, int noteNumber) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(file)));
        part.setFileName("note_" + noteNumber + ".mp3");
        _multipart.addBodyPart(part);
    }

    /**
     * Throws AuthenticationFailedException when the server refuses the account, and another
     * MessagingException when an address is malformed or refused.
     */
    public void send() throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
        props.put("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
        props.put("mail.smtp.auth", "true");
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(_from));
        for (String to : _to) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
        }
        message.setSubject(_subject);
        message.setContent(_multipart);
        Transport.send(message, _user, _pass);
    }

    public String[] get_to() {
        return _to;
    }

    public void set_to(String[] to) {
        _to = to;
    }

    public void set_from(String from) {
        _from = from;
    }

    public void set_subject(String subject) {
        _subject = subject;
    }
}
