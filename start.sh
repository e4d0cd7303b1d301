#!/bin/sh
# Starts a local GreenMail mail server on 127.0.0.1 (IMAP 3143, POP3 3110, SMTP 3025; user bob@localhost,
# password secret), the Gmail label stand-in in front of its IMAP on 127.0.0.1:3144, and sqlline connected
# to the mail server through the driver. The servers stop when sqlline ends.
set -e
cd "$(dirname "$0")"
mvn -B -ntp -q package -DskipTests dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/start/lib
mvn -B -ntp -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.1.13 -DoutputDirectory=target/start
mvn -B -ntp -q dependency:copy -Dartifact=sqlline:sqlline:1.12.0:jar:jar-with-dependencies -DoutputDirectory=target/start/lib
java -Dgreenmail.setup.test.all -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.users=bob:secret@localhost -Dgreenmail.users.login=email \
  -jar target/start/greenmail-standalone-2.1.13.jar > target/start/greenmail.log 2>&1 &
mail=$!
java -cp target/email-jdbc-1.0-SNAPSHOT.jar TeltaRen.GmailLabelServer 127.0.0.1 3143 3144 &
trap "kill $mail $!" EXIT
sleep 3
java -cp "target/email-jdbc-1.0-SNAPSHOT.jar:target/start/lib/*" sqlline.SqlLine -d TeltaRen.EmailDriver -n bob@localhost -p secret \
  -u "jdbc:email:Server=127.0.0.1;Port=3143;Protocol=IMAP;SMTPServer=127.0.0.1;SMTPPort=3025" "$@"
