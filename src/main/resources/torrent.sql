-- Schema of the favourites that Frame02 keeps: load with  mariadb -u root < src/main/resources/torrent.sql
CREATE DATABASE IF NOT EXISTS torrent;
USE torrent;
CREATE TABLE IF NOT EXISTS Favourite (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(255) NOT NULL,
  ip VARCHAR(64) NOT NULL
);
